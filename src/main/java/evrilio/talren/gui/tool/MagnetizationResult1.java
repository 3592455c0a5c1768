/*
 * Holds the result of a snapping computation: the resulting point, flags for each guide it snapped
 * to (horizontal and vertical grid, XMin, XMax, horizontal, vertical), an uncertainty flag and the
 * paintables involved. The constructor sets every field once and never changes it afterwards. The
 * accessors return the fields as stored, and three helpers summarize the paintable array.
 */
package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;

import evrilio.talren.business.Paintable;

public class MagnetizationResult1 {
	private final Point2D				computedPoint;
	private final boolean				snappedToHorizontalGrid;
	private final boolean				snappedToVerticalGrid;
	private final boolean				snappedToXMin;
	private final boolean				snappedToXMax;
	private final boolean				snappedToHorizontal;
	private final boolean				snappedToVertical;
	private final boolean				uncertainty;
	/**
	 * Keeps the varargs array as passed; a constructor call that lists no paintables gives an
	 * empty array, not null.
	 */
	private final Paintable[]	snappedPaintables;

	public MagnetizationResult1(Point2D computedPoint, boolean snappedToHorizontalGrid, boolean snappedToVerticalGrid,
			boolean snappedToXMin, boolean snappedToXMax, boolean snappedToHorizontal, boolean snappedToVertical,
			boolean uncertainty, Paintable... snappedPaintables) {
		this.computedPoint = computedPoint;
		this.snappedToHorizontalGrid = snappedToHorizontalGrid;
		this.snappedToVerticalGrid = snappedToVerticalGrid;
		this.snappedToXMin = snappedToXMin;
		this.snappedToXMax = snappedToXMax;
		this.snappedToHorizontal = snappedToHorizontal;
		this.snappedToVertical = snappedToVertical;
		this.uncertainty = uncertainty;
		this.snappedPaintables = snappedPaintables;
	}

	public Point2D getComputedPoint() {
		return computedPoint;
	}

	public boolean isSnappedToHorizontalGrid() {
		return snappedToHorizontalGrid;
	}

	public boolean isSnappedToVerticalGrid() {
		return snappedToVerticalGrid;
	}

	public boolean isSnappedToXMin() {
		return snappedToXMin;
	}

	public boolean isSnappedToXMax() {
		return snappedToXMax;
	}

	public boolean isSnappedToHorizontal() {
		return snappedToHorizontal;
	}

	public boolean isSnappedToVertical() {
		return snappedToVertical;
	}

	public boolean isUncertainty() {
		return uncertainty;
	}

	/**
	 * True only when the array has exactly one element; an empty array gives false.
	 */
	public boolean isSnappedToAUniquePaintable() {
		return snappedPaintables.length == 1;
	}

	/**
	 * Null when there is no array or it is empty; with several paintables only the first is
	 * returned.
	 */
	public Paintable getSnappedPaintable() {
		if (snappedPaintables == null || snappedPaintables.length == 0)
			return null;
		return snappedPaintables[0];
	}

	public Paintable[] getSnappedPaintables() {
		return snappedPaintables;
	}

	/**
	 * Runtime class of the first paintable only, so a subclass instance reports its subclass; the
	 * other elements are not checked. Null when there is no array or it is empty.
	 */
	@SuppressWarnings("unchecked")
	public Class<? extends Paintable> getClassOfSnappedPaintables() {
		if (snappedPaintables == null)
			return null;
		if (snappedPaintables.length == 0)
			return null;
		return (Class<? extends Paintable>) snappedPaintables[0].getClass();
	}
}
