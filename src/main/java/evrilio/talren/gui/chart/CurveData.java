package evrilio.talren.gui.chart;

import java.awt.Color;

/** 
 * Object representing strings to be displayed next to a given point.
 */
public interface CurveData {
    
    /**
     * Text to draw next to the point.
     */
    SizedString getText();
    
    double getX();
    
    double getY();
    
    /**
     * Rotation applied to the text.
     */
    double getOrientation();
    
    Color getColor();

}
