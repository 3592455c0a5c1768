package evrilio.talren.gui;

/**
 * Positionnement des Layout des charts
 */
public enum ChartLayout {

    HORIZONTAL_CHART,
    VERTICAL_CHART,
    FRAMED_CHART, // Chart normal
    CHART_WITH_BOTTOM_AND_RIGHT_MARGIN, // Chart sans la marge de gauche
    CHART_WITH_TOP_MARGIN, // Chart sans la marge de droite
    RAW_CHART; // Rien

    /**
     * @return Vrai si la marge de gauche est visible
     */
    public boolean hasLeftMargin() {
        // Margin visibility per layout. With CHART_WITH_TOP_MARGIN or
        // CHART_WITH_BOTTOM_AND_RIGHT_MARGIN, inverting Y swaps the top and bottom margins, so the
        // margin keeps the same data side.
        return (this == VERTICAL_CHART)
                || (this == FRAMED_CHART)
                || (this == CHART_WITH_TOP_MARGIN);
    }
    
    /**
     * @return Vrai si la marge de droite est visible
     */
    public boolean hasRightMargin() {
        return (this == VERTICAL_CHART)
                || (this == FRAMED_CHART)
                || (this == CHART_WITH_BOTTOM_AND_RIGHT_MARGIN);
    }
    
    /**
     * @param yInverted Vrai si les valeurs en Y sont décroissantes
     * @return Vrai si la marge du haut est visible
     */
    public boolean hasTopMargin(boolean yInverted) {
        // The visible edge follows the Y direction: the top margin becomes the bottom one when Y
        // decreases.
        return (this == HORIZONTAL_CHART)
                || (this == FRAMED_CHART)
                || ((this == CHART_WITH_TOP_MARGIN) && (!yInverted))
                || ((this == CHART_WITH_BOTTOM_AND_RIGHT_MARGIN) && (yInverted));
    }
    
    /**
     * @param yInverted Vrai si les valeurs en Y sont décroissantes
     * @return Vrai si la marge du bas est visible
     */
    public boolean hasBottomMargin(boolean yInverted) {
        return (this == HORIZONTAL_CHART)
                || (this == FRAMED_CHART)
                || ((this == CHART_WITH_BOTTOM_AND_RIGHT_MARGIN) && (!yInverted))
                || ((this == CHART_WITH_TOP_MARGIN) && (yInverted));
    }
}
