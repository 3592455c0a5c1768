package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.function.Supplier;

import evrilio.common.Sequence;
import evrilio.common.Serialed;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.generic.GenericPoint;

/**
 * A point of the project; it is a graphical element (can be painted and selected).
 */
public interface Point extends Vertex, GenericPoint, Serialed, Paintable, Comparable<Point>, Commentable, ElementaryPaintable, Controllable, XMLExportablePrototype
{
    /**
     * Narrows the inherited return type to the mutable Project.
     */
    @Override
    public Project getProject();

    /**
     * The three overloads accept raw coordinates, an AWT point or another vertex as the location
     * source.
     */
    public void setLocation(double xParam, double yParam);

    public void setLocation(Point2D aPoint);

    public void setLocation(Vertex aVertex);

    /**
     * @param name a point name to set
     */
    public void setName(String name);

    /**
     * @return the linked segments
     */
    public Sequence<Segment> getLinkedSegments();

    /**
     * @param heuristic a method to use to compute the result
     * @return the linked segments
     */
    public Sequence<Segment> getLinkedSegments(Supplier<Sequence<Segment>> heuristic);

    /**
     * Refresh this point.
     */
    public void refresh();

    /**
     * @return true if the point shall be painted, false otherwise
     */
    public boolean shouldActuallyPaint();

    /**
     * @return the current best absolute angle
     */
    public double getCurrentBestAbsoluteAngle();
}
