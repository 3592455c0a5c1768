package evrilio.common;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Name: SecureArea<br>
 * Description: {@link Area} that can be shared between threads. Areas are cached by the
 * business objects and read by the painting thread while tasks combine them: every operation
 * runs under the area's own lock, so a reader never sees an area halfway through a change (its
 * outline and its cached bounds always match). The other operand of a combination is not locked:
 * an area only ever replaces its outline as a whole, so reading it is safe, and two areas
 * combined with each other from two threads cannot lock each other out.
 */
public class SecureArea extends Area
{
    /**
     * Constructs an empty area
     */
    public SecureArea()
    {
        // No lock is needed while constructing, since the area cannot yet be shared.
        super();
    }

    /**
     * Constructs an area enclosing a shape (its outline is closed if needed)
     * @param shape shape
     */
    public SecureArea(Shape shape)
    {
        super(shape);
    }

    @Override
    public synchronized void add(Area area) { super.add(area); }

    @Override
    public synchronized void subtract(Area area) { super.subtract(area); }

    @Override
    public synchronized void intersect(Area area) { super.intersect(area); }

    @Override
    public synchronized void exclusiveOr(Area area) { super.exclusiveOr(area); }

    @Override
    public synchronized void reset() { super.reset(); }

    /**
     * A transform rewrites the whole outline, so it takes the same lock as the readers.
     */
    @Override
    public synchronized void transform(AffineTransform affineTransform) { super.transform(affineTransform); }

    @Override
    public synchronized boolean isEmpty() { return super.isEmpty(); }

    @Override
    public synchronized boolean isPolygonal() { return super.isPolygonal(); }

    @Override
    public synchronized boolean isRectangular() { return super.isRectangular(); }

    @Override
    public synchronized boolean isSingular() { return super.isSingular(); }

    /**
     * Area caches its bounds. Reading them under the lock keeps them matching the outline.
     */
    @Override
    public synchronized Rectangle2D getBounds2D() { return super.getBounds2D(); }

    @Override
    public synchronized Rectangle getBounds() { return super.getBounds(); }

    /**
     * Built from this area under its lock, so the copy never holds a half-changed outline. Being a
     * SecureArea, the copy is locked too.
     */
    @Override
    public synchronized Object clone() { return new SecureArea(this); }

    /**
     * This is the Area overload, not equals(Object). Only this area is locked.
     */
    @Override
    public synchronized boolean equals(Area area) { return super.equals(area); }

    /**
     * Area builds the result as a plain Area, so the returned area has no lock of its own.
     */
    @Override
    public synchronized Area createTransformedArea(AffineTransform affineTransform) { return super.createTransformedArea(affineTransform); }

    @Override
    public synchronized boolean contains(double x, double y) { return super.contains(x, y); }

    @Override
    public synchronized boolean contains(Point2D point) { return super.contains(point); }

    @Override
    public synchronized boolean contains(double x, double y, double width, double height) { return super.contains(x, y, width, height); }

    @Override
    public synchronized boolean contains(Rectangle2D rectangle) { return super.contains(rectangle); }

    @Override
    public synchronized boolean intersects(double x, double y, double width, double height) { return super.intersects(x, y, width, height); }

    @Override
    public synchronized boolean intersects(Rectangle2D rectangle) { return super.intersects(rectangle); }

    @Override
    public synchronized PathIterator getPathIterator(AffineTransform affineTransform) { return super.getPathIterator(affineTransform); }

    @Override
    public synchronized PathIterator getPathIterator(AffineTransform affineTransform, double flatness) { return super.getPathIterator(affineTransform, flatness); }
}
