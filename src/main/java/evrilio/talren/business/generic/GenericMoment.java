/*
 * Declares a point and a double read through getM.
 */
package evrilio.talren.business.generic;

import java.awt.geom.Point2D;

public interface GenericMoment {
    public Point2D getPoint();
    
    public double getM();
}
