/*
 * Read-only movement of a movable point, given as a sequence of 2D locations together with their
 * count.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.talren.business.control.Controllable;

public interface ReadOnlyPointMovement<M extends ReadOnlyPointMovement> extends Controllable {

    ReadOnlyMovablePoint getMovablePoint();
    Sequence<Point2D> getAllLocations();
    int getLocationCount();
}
