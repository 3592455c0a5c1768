/*
 * A run of points indexed from 0 to getPointCount() - 1, with per-point and fragment-level styles.
 */
package evrilio.talren.gui.chart;

import java.awt.Color;

public interface CurveFragment {
    
    int getPointCount();

    double getX(int pointIndex);

    double getY(int pointIndex);
    
    PointStyle getPointStyle(int pointIndex);
    
    Color getPointColor(int pointIndex);
    
    CurveStyle getFragmentStyle();
    
    Color getFragmentColor();

}
