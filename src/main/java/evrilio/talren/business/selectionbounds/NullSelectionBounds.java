/*
 * Selection bounds that contain no point: contains returns false for every input.
 */
package evrilio.talren.business.selectionbounds;

import java.awt.geom.Point2D;

public class NullSelectionBounds implements SelectionBounds {

	public NullSelectionBounds() { }

	public boolean contains(Point2D point) {
		return false;
	}

}
