/*
 * Read-only view of a wall: its type, display settings, dimensions, interface and strength values,
 * and its blocks. The default methods derive geometry from the outline shapes the WallType
 * returns. The section sums the shape surfaces, and the weight multiplies that sum by
 * getProperWeight. The gravity center is the centroid of the combined shapes, or the reference
 * point when no polygon results.
 */
package evrilio.talren.business;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Point2D;

import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.talren.business.control.Controllable;

public interface ReadOnlyWall extends Activable, Controllable {
    @Override
    public ReadOnlyProject getProject();

    public WallType getWallType();

    /**
     * Delegates to the wall type, so each default below depends on it; a null wall type throws
     * NullPointerException here.
     */
    public default Sequence<Shape> getShapes() {
        return getWallType().getShapes(this);
    }

    Color getColor();

    public Pattern getPattern();

    public double getProperWeight();

    public Point2D getReferencePoint();

    public double getReferencePointX();

    public double getReferencePointY();

    public boolean isReferencePointXEntered();

    public boolean isReferencePointYEntered();

    public double getTotalBaseWidth();

    public double getHeelWidth();

    public double getSkateWidth();

    public double getLowerSpadeWidth();

    public double getUpperSpadeWidth();

    public double getSpadeHorizontalOffset();

    public double getCoverHeight();

    public double getVeilHeight();

    public double getFooterHeight();

    public double getSpadeHeight();

    public double getUpstreamVeilBatter();

    public double getDownstreamVeilBatter();

    public double getInterfaceCohesion();

    public double getInterfaceFrictionAngle();

    public double getInternalStrength();

    public double getFrictionCoefficient();

    public boolean isLockElementPresent();

    public double getShearResistance();

    public ReadOnlyBlock getBlock(int index);

    public Sequence<? extends ReadOnlyBlock> getBlocks();

    public int getBlockCount();

    public int indexOf(ReadOnlyBlock block);

    public double getBaseSlope();

    public default double getSection() {
    	// Sums each shape's surface; for example, shapes of 1.5 and 2.0 give 3.5, and an empty
    	// sequence gives 0.
    	return getShapes().stream().mapToDouble(PolygonUtils::getSurface).sum();
    }
    
    public default double getWeight() {
        // Product of getProperWeight and getSection; for example, 24 and 3.5 give 84.
        return getProperWeight() * getSection();
    }
    
    public default Point2D getGravityCenter() {
        SecureArea area = new SecureArea();
        // Each shape is wrapped and added into one area before conversion, so the centroid is
        // taken over that combined area.
        getShapes().stream().map(s -> new SecureArea(s)).forEach(s -> area.add(s));
        
        
        Polygon polygon = PolygonUtils.getJTSPolygonFrom(area);
        // Returns the reference point when no JTS polygon can be built from the area.
        if (polygon == null) {
            return getReferencePoint();
        }
        
        Point point = polygon.getCentroid();
        
        // Converts the JTS centroid back to an AWT Point2D for callers.
        return new Point2D.Double(point.getX(), point.getY());
    }


}
