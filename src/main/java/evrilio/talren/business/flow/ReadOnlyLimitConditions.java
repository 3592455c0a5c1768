package evrilio.talren.business.flow;

import evrilio.common.Sequence;
import evrilio.talren.business.mesh.Node;
import evrilio.talren.business.mesh.Triangle;

/**
 * Niezmienione warunki brzegowe zagadnienia przep³ywu, s¹
 * <ul>
 * <li>poziomy lustra w*d³a w wêz³ach kraw
 * <li>obrzeka kraw krzywych depresji (przecieki hydrodynamiczne)
 * </ul>
 * Odczyt.
 */
public interface ReadOnlyLimitConditions {
    /**
     * Pobranie bie¿¹cej kopii listy wêz³ów definiuj¹cych kraw z lustrem
     * w*d³a.
     * 
     * @return kopia listy wêz³ów definiuj¹cych kraw z lustrem w*d³a
     */
    public Sequence<Node> getHydraulicPotentialedNodes();

    /**
     * Sprawdzenie, czy lista wezlow definiujacych kraw z lustrem w*d³a
     * zawiera wskazany wezel.
     * 
     * @param node wzorzec wêz³a, który ma byæ odnaleziony
     * @return <tt>true</tt> je¿eli lista wêz³ów definiuj¹cych kraw z lustrem
     *         w*d³a zawiera wskazany wezel
     */
    public boolean containsHydraulicPotentialedNode(final Node node);

    /**
     * Pobranie wartoœci hydraulicznej w*d³a w zadanym wêŸle, je¿eli
     * istnieje.
     * 
     * @param node wêze³, którego ma dotyczyæ status
     * @return status hydrauliczny w*d³a w zadanym wêŸle
     */
    public double getHydraulicPotential(final Node node);

    /**
     * Pobranie typu kraw wêz³a.
     * 
     * @param node wêze³, którego ma dotyczyæ status
     * @return typ kraw wêz³a lub <tt>null</tt>
     */
    public HydraulicPotentialType getHydraulicPotentialType(final Node node);

    /**
     * Pobranie lacznej ilosci krawedzi swobodnego przeplywu.
     */
    public int getFreeFlowEdgeCount();

    /**
     * Pobranie trojkatow posiadajacych krawedzie swobodnego przeplywu.
     */
    public Sequence<Triangle> getFreeFlowEdgedTriangles();

    /**
     * Pobranie kodow krawedzi swobodnego przeplywu dla trojkata.
     */
    public int[] getFreeFlowEdgeCodes(final Triangle triangle);
}
