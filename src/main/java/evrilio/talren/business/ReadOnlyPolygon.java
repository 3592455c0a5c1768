package evrilio.talren.business;

import java.awt.Shape;
import java.awt.geom.Point2D;

import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.Serialed;
import evrilio.talren.business.control.Controllable;

/**
 * Getters return the object's current state; holes are kept apart from the outer boundary.
 */
public interface ReadOnlyPolygon extends Serialed, Activable, ReadOnlyCommentable, Controllable {

    @Override
    public ReadOnlyProject getProject();

    public Sequence<Segment> getSegments();

    /**
     * @return The list of the segment lists defining the holes
     */
    public Sequence<Sequence<Segment>> getInnerSegments();

    public boolean isSubstratumPolygon();

    public Point2D getGravityCenter();

    public double getSurface();

    /** Returns the polygon area (without holes) */
    public SecureArea getPolygonArea();

    public Shape getReversedPolygonAreaAsShape();

    /** Returns the area of all the holes described in this polygon */
    public SecureArea getHolesArea();

    double getCurrentCalculatedX();
    double getCurrentCalculatedY();

}
