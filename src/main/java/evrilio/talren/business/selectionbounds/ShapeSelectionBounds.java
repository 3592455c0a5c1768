/*
 * Hit-tests by delegating to a wrapped AWT Shape, so boundary points follow that Shape's
 * insideness rules.
 */
package evrilio.talren.business.selectionbounds;

import java.awt.Shape;
import java.awt.geom.Point2D;

public class ShapeSelectionBounds implements SelectionBounds {

	private final Shape shape;

	public ShapeSelectionBounds(Shape shape) {
		this.shape = shape;
	}

	@Override
    public boolean contains(Point2D point) {
		return shape.contains(point);
	}

}
