package evrilio.talren.business.flow;

/**
 * Typ naboru wêz³ów definiuj¹cego kraw¹dŸ z narzucon¹ wartoœci¹ poziomu lustra
 * w*d³a - albo po stronie x min., albo x max.
 */
public enum HydraulicPotentialType {
    /**
     * A node is tagged with the side whose imposed water level it carries, the minimum x or the
     * maximum x edge.
     */
    X_MIN_POTENTIAL, X_MAX_POTENTIAL;
}
