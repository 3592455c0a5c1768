/*
 * Combines several selection bounds into one hit test: a point matches when some added bounds
 * contain it and no subtracted bounds do. Both lists keep growing through add and substract, and
 * each call changes the outcome of later contains calls.
 */
package evrilio.talren.business.selectionbounds;

import java.awt.geom.Point2D;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.paintinfo.PaintInfo;

public class CompoundSelectionBounds implements SelectionBounds {

	private final List2<SelectionBounds> positiveSelectionBoundsList;
	private final List2<SelectionBounds> negativeSelectionBoundsList;

	/**
	 * Asks each paintable for its bounds under the given paint info, in iteration order.
	 */
	public CompoundSelectionBounds(Iterable<? extends Paintable> compoundPaintable, PaintInfo paintInfo) {
		positiveSelectionBoundsList = new SmartList<>();
		compoundPaintable.forEach(paintable -> positiveSelectionBoundsList.add(paintable.
				getSelectionBounds(paintInfo)));
		negativeSelectionBoundsList = new SmartList<>();
	}

	public CompoundSelectionBounds(SelectionBounds... selectionBoundsObjects) {
		positiveSelectionBoundsList = new SmartList<>(selectionBoundsObjects);
		negativeSelectionBoundsList = new SmartList<>();
	}

	public void add(SelectionBounds selectionBounds) {
		positiveSelectionBoundsList.add(selectionBounds);
	}

	public void substract(SelectionBounds selectionBounds) {
		negativeSelectionBoundsList.add(selectionBounds);
	}

	@Override
    public boolean contains(Point2D point) {
		// Subtracted bounds are checked first, so they win over any overlapping added bounds.
		for (SelectionBounds negativeSelectionBounds : negativeSelectionBoundsList) {
			if (negativeSelectionBounds.contains(point)) {
				return false;
			}
		}
		for (SelectionBounds positiveSelectionBounds : positiveSelectionBoundsList) {
			if (positiveSelectionBounds.contains(point)) {
				return true;
			}
		}
		// No added bounds, or none containing the point, gives false.
		return false;
	}

}
