package evrilio.talren.business.flow;

import evrilio.common.Sequence;
import evrilio.talren.business.mesh.Node;
import evrilio.talren.business.mesh.Triangle;

/**
 * Warunki brzegowe zagadnienia przep³ywu, s¹
 * <ul>
 * <li>poziomy lustra w*d³a w wêz³ach kraw
 * <li>obrzeka kraw krzywych depresji (przecieki hydrodynamiczne)
 * </ul>
 * Zapis.
 */
public interface LimitConditions extends ReadOnlyLimitConditions {
    /**
     * Dodanie wezla z narzuconym potencjalem hydraulicznym i jego typem.
     */
    public void putHydraulicPotential(final Node node, final double value, final HydraulicPotentialType hpt);

    /**
     * Sortowanie listy wêz³ów zgodnie z innym wzorcem.
     */
    public void sortHydraulicPotentialedNodes(final Sequence<Node> sorter);

    /**
     * Dodanie kodu krawedzi swobodnego przeplywu dla trojkata.
     */
    public void putFreeFlowEdge(final Triangle triangle, final int edgeCode);
}
