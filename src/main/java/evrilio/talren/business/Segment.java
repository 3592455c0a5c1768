/*
 * Declares the operations of a segment joining two project points. These cover endpoint access,
 * geometric queries such as nearest point, containment and intersection tests, lookups of linked
 * polygons, an area computation, refreshing, and paint decisions. It merges the edge, generic
 * segment, serial, comparison, comment, paint, control and XML export contracts into one type.
 */
package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.function.Supplier;

import evrilio.common.Sequence;
import evrilio.common.Serialed;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.generic.GenericSegment;

/**
 * [Business Interface]
 * A segment between two points of the project.
 */
public interface Segment extends
        Edge<Point>, GenericSegment<Point>, Serialed, Comparable<Segment>, Commentable, ElementaryPaintable,
        Controllable, XMLExportablePrototype {
    
    /**
     * Redeclared so that a segment reports a Project rather than the inherited return type.
     */
    @Override
    Project getProject();
    
    void setName(String name);
    
    Point getPoint1();
    
    Point getPoint2();
    
    Point2D getCenter();
    
    Point2D getNearestPointOf(Point2D point);
    
    boolean isPointOnSegment(Point2D point);
    
    /**
     * Each containment test exists with and without a tolerance, and accepts either a Point2D or a
     * Vertex.
     */
    boolean isPointOnSegment(Vertex vertex);
    
    boolean isPointOnSegment(Point2D point, double tolerance);
    
    boolean isPointOnSegment(Vertex vertex, double tolerance);
    
    boolean collinearlyIntersects(Segment other);
    
    boolean strictlyIntersects(Segment other);
    
    boolean strictlyIntersects(Line2D other);
    
    boolean intersects(Segment other);
    
    boolean intersects(Line2D other);
    
    Point2D getIntersectionPoint(Segment other);
    
    Point getOtherPoint(Point vertex);
    
    Sequence<ReadOnlyPolygon> getLinkedPolygons(boolean disabledPolygonIncluded);
    
    /**
     * Variants taking a Supplier obtain their candidate polygons from it.
     */
    Sequence<ReadOnlyPolygon> getLinkedPolygons(
            Supplier<Sequence<? extends ReadOnlyPolygon>> confidingPolygonsSupplier, boolean disabledPolygonIncluded);
    
    Sequence<ReadOnlyPolygon> getLinkedEnabledPolygons(ReadOnlyStage stage, boolean reversedDirectionsIncluded);
    
    Sequence<ReadOnlyPolygon> getLinkedEnabledPolygons(ReadOnlyStage stage,
            Supplier<Sequence<? extends ReadOnlyPolygon>> supplier, boolean reversedDirectionsIncluded);
    
    ReadOnlyPolygon getUnderPolygon(ReadOnlyStage stage, ReadOnlyProject project);
    
    double getDifferentialArea(double thickness, boolean isTopSegment);
    
    void refresh();
    
    boolean shouldActuallyPaint();
    
    /**
     * Overload of the no-argument paint check that also takes a stage and a situation.
     */
    boolean shouldActuallyPaint(ReadOnlyStage stage, ReadOnlySituation situation);
}
