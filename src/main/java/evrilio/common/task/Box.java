package evrilio.common.task;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.RoundRectangle2D;

/**
 * A coloured, selectable frame around its contents, stacked vertically like in a {@link List}.
 * Selecting a box in the {@link TaskDialog} shows the panel of its {@link BoxSelectionAction}.
 */
public class Box extends Container {
	
	/**
	 * The diameter of the rounded corners.
	 */
	private static final int ARC = 12;
	
	/**
	 * The background colour of this box.
	 */
	private final Color color;
	
	/**
	 * What happens when this box is selected.
	 */
	private final BoxSelectionAction boxSelectionAction;
	
	/**
	 * Whether this box is the selected one (drawn with a thicker border).
	 */
	private volatile boolean selected = false;
	
	
	/**
	 * @param color the background colour of this box
	 * @param boxSelectionAction what happens when this box is selected
	 */
	public Box(Color color, BoxSelectionAction boxSelectionAction) {
		this.color = color;
		this.boxSelectionAction = boxSelectionAction;
	}
	
	
	/**
	 * @return what happens when this box is selected
	 */
	public BoxSelectionAction getBoxSelectionAction() {
		return boxSelectionAction;
	}
	
	
	/**
	 * @param selected whether this box is the selected one
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dimension getDimensions(FontRenderContext fontRenderContext) {
		int maxWidth = 0;
		// As in List, an empty nested list (height -IN_MARGIN) takes no room at all.
		int height = -IN_MARGIN;
		// Each content adds its height plus one gap, so n contents get n-1 gaps; with IN_MARGIN 5,
		// heights 20 and 30 give 20 + 5 + 30 = 55.
		for (Content content: getContents()) {
			Dimension dimensions = content.getDimensions(fontRenderContext);
			if (dimensions.width > maxWidth)
				maxWidth = dimensions.width;
			height += dimensions.height + IN_MARGIN;
		}
		// The contents are surrounded by a margin of IN_MARGIN on each side.
		return new Dimension(maxWidth + 2 * IN_MARGIN, Math.max(height, 0) + 2 * IN_MARGIN);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paint(Graphics2D g2d, Point cursor) {
		Dimension dimensions = getDimensions(g2d.getFontRenderContext());
		// The half-pixel offset puts a 1-pixel stroke on pixel centres, so the border is drawn
		// sharp rather than smeared over two pixels.
		RoundRectangle2D frame = new RoundRectangle2D.Double(cursor.x + .5, cursor.y + .5,
				dimensions.width, dimensions.height, ARC, ARC);
		g2d.setColor(color);
		g2d.fill(frame);
		// The fill comes before the border so the border stays on top. A selected box gets a
		// darker colour and a 3-pixel stroke.
		g2d.setColor(selected ? color.darker().darker() : color.darker());
		g2d.setStroke(new BasicStroke(selected ? 3f : 1f));
		g2d.draw(frame);
		// Contents are placed exactly as in getDimensions and getBoxAt. Spacing changed in one of
		// the three must be changed in the others, or clicks miss what is painted.
		int cursorY = IN_MARGIN;
		for (Content content: getContents()) {
			content.paint(g2d, new Point(cursor.x + IN_MARGIN, cursor.y + cursorY));
			cursorY += content.getDimensions(g2d.getFontRenderContext()).height + IN_MARGIN;
		}
	}
	
	
	/**
	 * @return the innermost box containing the point: a nested box if the point is on one,
	 * else this box, or <code>null</code> if the point is outside this box
	 */
	@Override
	protected Box getBoxAt(Point point, Point origin, FontRenderContext fontRenderContext) {
		// Same coordinates as paint: origin is the top-left corner where this box was painted.
		Dimension dimensions = getDimensions(fontRenderContext);
		if (!new Rectangle(origin.x, origin.y, dimensions.width, dimensions.height).contains(point))
			return null;
		int cursorY = IN_MARGIN;
		for (Content content: getContents()) {
			Dimension contentDimensions = content.getDimensions(fontRenderContext);
			Point contentOrigin = new Point(origin.x + IN_MARGIN, origin.y + cursorY);
			// Only containers can hold boxes. A point on a nested container that is on none of its
			// boxes falls through to this box.
			if (content instanceof Container && new Rectangle(contentOrigin, contentDimensions).contains(point)) {
				Box box = ((Container) content).getBoxAt(point, contentOrigin, fontRenderContext);
				if (box != null)
					return box;
			}
			cursorY += contentDimensions.height + IN_MARGIN;
		}
		// The point is inside this box but on no nested box.
		return this;
	}
	
}
