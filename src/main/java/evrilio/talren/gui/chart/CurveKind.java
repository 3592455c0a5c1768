package evrilio.talren.gui.chart;

/** 
 * A curve can be either the result of an arbitrary list of points. 
 * In this case, points are displayed on the chart following the 
 * list order (not any intuitive ordering based on coordinates). 
 * A curve could also be a function of the horizontal coordinate 
 * or a parametric curve of a variable. In this case, points are evaluated 
 * and assessed through these functions and a linear interpolation is 
 * performed to get the curve points.
 */
public enum CurveKind {
    /**
     * Selects which CurveBuilder checks apply and which curve implementation is built.
     */
    ARBITRARY, Y_FUNCTION_OF_X, X_AND_Y_FUNCTION_OF_T
}
