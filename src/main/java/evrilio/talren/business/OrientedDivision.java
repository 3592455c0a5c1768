package evrilio.talren.business;

import java.awt.geom.Point2D;

/**
 * A division along a nail, exposing both its screen and real positions.
 */
public interface OrientedDivision {
    /**
     * Screen coordinates
     */
    Point2D getPoint();

    /**
     * Real coordinates
     */
    Point2D getRealPoint();

    /**
     * Returns the rotation of the nail element
     */
    double getOrientation();
}
