/*
 * Paints a comment's text in black, in the 9-point standard font, centred on both axes at the
 * commentable's comment anchor plus the comment's relative offset.
 */
package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import evrilio.talren.business.ReadOnlyComment;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.TalrenFontPolicy;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

public class CommentPainter extends AbstractPainter<ReadOnlyComment> {
	
	public CommentPainter(ReadOnlyComment comment) {
		super(comment);
	}
	
	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(9.0f));
		
		Point2D anchor = paintable.getCommentable().getAnchorForComments();
		// The y sum is negated to go from model space, where y grows upward, to drawing space. The
		// fill must sit between prepare and restore, which undo each other's transform.
		NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getText(),
				anchor.getX()+paintable.getRelativePointX(), -(anchor.getY()+paintable.getRelativePointY()),
				NewAnchorLocation.BOTH_AXES_CENTERED, g2d.getFont());
		fontShape.prepareGraphics2D(g2d, paintInfo.getZoomFactor());
		g2d.setPaint(Color.BLACK);
		fontShape.fill(g2d);
		fontShape.restoreGraphics2D(g2d);
	}

}
