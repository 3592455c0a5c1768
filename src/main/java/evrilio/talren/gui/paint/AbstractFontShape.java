/*
 * Area holding a text outline and its measured size, set by subclasses after the super call.
 */
package evrilio.talren.gui.paint;

import java.awt.Dimension;
import java.awt.Shape;

import evrilio.common.Dimension2D;
import evrilio.common.SecureArea;

public abstract class AbstractFontShape extends SecureArea {
	protected Dimension2D dimensions = null;
	protected AbstractFontShape(Shape shape) {
		super(shape);
	}
	public Dimension2D getDimensions() {
		return dimensions;
	}
	/**
	 * Rounds each side up, e.g. 12.1 by 9.0 gives 13 by 9.
	 */
	public Dimension getIntegerDimensions() {
		return new Dimension(
			(int)Math.ceil(dimensions.getWidth()),
			(int)Math.ceil(dimensions.getHeight()));
	}
}
