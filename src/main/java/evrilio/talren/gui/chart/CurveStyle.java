package evrilio.talren.gui.chart;

/** Styles to be applied to a linear curve. */
public enum CurveStyle {
    /**
     * INVISIBLE and NONE are distinct values; how they differ is left to the renderer.
     */
    NONE, DOTTED, DASHED, DASHDOTDOTTED, INVISIBLE, SOLID
}
