/*
 * Holds an immutable x and y pair so that a bare coordinate taken from ranges can be passed where
 * a wall calculation expects an earth pressure range point. Only getX, getY and toString read that
 * pair. Every other interface member returns null, or zero for distance, and never touches it.
 */
package evrilio.talren.kernel;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.talren.business.ReadOnlyEarthPressureRangePoint;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Wall specific earth pressure range point.
 */
public class WallEarthPressureRangePoint implements ReadOnlyEarthPressureRangePoint {

/** x position as specified in ranges */
private final double x;

/** y position as specified in ranges */
private final double y;


/**
 * Create a new point.
 * @param x position as specified in ranges.
 * @param y position as specified in ranges.
 */
public WallEarthPressureRangePoint(final double x, final double y) {
	// Both coordinates are stored exactly as given, with no check or unit conversion, and cannot
	// change afterwards since the fields are final.
	this.x = x;
	this.y = y;
	}


@NotImplemented
@Override
public ReadOnlySituation getSituation() {
	return null;
	}


@NotImplemented
@Override
public Point2D getPoint2D() {
	return null;
	}


@NotImplemented
@Override
public Point2D getLocation() {
	return null;
	}


/**
 * Returns the x value from the constructor unchanged; getY does the same for y.
 */
@Override
public double getX() {
	return this.x;
	}


@Override
public double getY() {
	return this.y;
	}


@NotImplemented
@Override
public double distance(final Point2D point) {
	return 0d;
	}


@NotImplemented
@Override
public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
	return null;
	}


@NotImplemented
@Override
public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
	return null;
	}


@NotImplemented
@Override
public String getPaintName() {
	return null;
	}


@NotImplemented
@Override
public ControlSet getControls(final ControlSet controlSet) {
	return null;
	}


@NotImplemented
@Override
public ReadOnlyProject getProject() {
	return null;
	}


@NotImplemented
@Override
public String getName() {
	return null;
	}


@NotImplemented
@Override
public String getClassName() {
	return null;
	}


	@Override
	public String toString() {
		// Renders the class simple name and both coordinates, so a point built with 1.5 and 2.0
		// prints as WallEarthPressureRangePoint[1.5;2.0].
		return getClass().getSimpleName() + "[" + this.x + ";" + this.y + "]";
		}
}
