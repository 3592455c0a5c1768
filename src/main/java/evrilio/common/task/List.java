package evrilio.common.task;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;

/**
 * A container that stacks its contents vertically, separated by IN_MARGIN.
 */
public class List extends Container {
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dimension getDimensions(FontRenderContext fontRenderContext) {
		int maxWidth = 0;
		// Starting at minus the margin means there is no margin after the last item. For example,
		// items 20 and 30 high give 20 + 14 + 30 = 64, and an empty list gives a height of -14.
		int height = -IN_MARGIN;
		for(Content content: getContents()) {
			Dimension dimensions = content.getDimensions(fontRenderContext);
			if (dimensions.width > maxWidth)
				maxWidth = dimensions.width;
			height += dimensions.height + IN_MARGIN;
		}
		return new Dimension(maxWidth, height);
	}

	
    /**
     * {@inheritDoc}
     */
	@Override
	public void paint(Graphics2D g2d, Point cursor) {
		int cursorY = 0;
		for (Content content: getContents()) {
			content.paint(g2d, new Point(cursor.x, cursor.y + cursorY));
			// Each item is measured with the same font render context as the painting, so
			// positions match those used by getBoxAt.
			cursorY += content.getDimensions(g2d.getFontRenderContext()).height + IN_MARGIN;
		}
	}
	
	
	/**
	 * Utility method to call {@link Container#getBoxAt(Point, 
	 * Point, FontRenderContext) Container.getBoxAt} with the origin (10, 10).
	 * 
	 * @param point the point where the call is made
	 * @return the box on the provided point, or <code>null</code> 
	 * if no such box is available at the specified 
	 * point
	 */
	public Box getBoxAt(Point point, FontRenderContext fontRenderContext) {
		// The origin of (10, 10) must match the offset at which the list is painted, or hits will
		// be shifted.
		return getBoxAt(point, new Point(10, 10), fontRenderContext);
	}
	
	
	/**
	 * @return the box on the provided point, or <code>null</code> 
	 * if no such box is available at the specified 
	 * point
	 */
	@Override
	protected Box getBoxAt(Point point, Point origin, FontRenderContext fontRenderContext) {
		int cursorY = 0;
		for (Content content: getContents()) {
			Dimension dimensions = content.getDimensions(fontRenderContext);
			// Only nested containers are searched further; a hit on a plain content returns null,
			// and the search stops at the first container hit.
			if (new Rectangle(origin.x, origin.y + cursorY, dimensions.width, dimensions.height).contains(point)
					&& content instanceof Container)
				return ((Container) content).getBoxAt(
						point, new Point(origin.x, origin.y + cursorY), fontRenderContext);
			cursorY += dimensions.height + IN_MARGIN;
		}
		return null;
	}
	
}
