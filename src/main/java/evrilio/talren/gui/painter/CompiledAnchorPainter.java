/*
 * Draws an anchor as a bar running back from its head point along its angle: a thin green free
 * part, then a thicker violet grouted part, with a dot at the head. Selection adds dashed overlays
 * and arcs at both ends. The project's reinforcement-name option adds a haloed label, except in
 * thumbnails.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.Tools;
import evrilio.talren.business.Activable;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.TalrenFontPolicy;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

public class CompiledAnchorPainter extends CompiledReinforcementPainter<CompiledAnchor> {
	
	private static final Color ENABLED_DARK_GREEN = Color.GREEN.darker();
	private static final Color DISABLED_DARK_GREEN = Activable.DISABLED_COLOR;
	
	private static final Color ENABLED_DARK_VIOLET = new Color(146, 40, 178);
	private static final Color DISABLED_DARK_VIOLET = Activable.DISABLED_COLOR;
	
	public CompiledAnchorPainter(CompiledAnchor compiledAnchor) {
		super(compiledAnchor);
	}
	
	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
		
		boolean enabled;
		// With no stage, the anchor is drawn enabled. In a stage, it is looked up by its group's
		// signature if it has a group, otherwise by its own. If disabled, it is hidden while a
		// situation is current and otherwise drawn in the disabled colour.
		if (ProjectUtils.getProject().getCurrentStage() == null) {
			enabled = true;
		} else {
			if (!ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(paintable.getGroup() == null
					? paintable.getSignature() : paintable.getGroup().getSignature())) {
				if (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
					return;
				} else {
					enabled = false;
				}
			} else {
				enabled = true;
			}
		}
		
		double zoomFactor = paintInfo.getZoomFactor();

		boolean selected = (paintInfo.getSelectedPaintable() == paintable);

		Point2D head = new Point2D.Double(paintable.getPointX(), -paintable.getPointY());
		// Middle and tail step back from the head by the ungrouted length and then the grouted
		// length along the angle, with y negated. For point (10, 5), angle 0, ungrouted 4 and
		// grouted 6: head (10, -5), middle (6, -5), tail (0, -5).
		Point2D middle = new Point2D.Double(paintable.getPointX()-paintable.getUngroutedLength()*Math.cos(paintable.getAngle()/180.0*Math.PI),
				-paintable.getPointY()+paintable.getUngroutedLength()*Math.sin(paintable.getAngle()/180.0*Math.PI));
		Point2D tail = new Point2D.Double(middle.getX()-paintable.getGroutedLength()*Math.cos(paintable.getAngle()/180.0*Math.PI),
				middle.getY()+paintable.getGroutedLength()*Math.sin(paintable.getAngle()/180.0*Math.PI));

		g2d.setColor(enabled ? ENABLED_DARK_GREEN : DISABLED_DARK_GREEN);
		g2d.setStroke(new AdaptiveStroke(thumbnailDrawing ? 0.5f : 1.0f, paintInfo));
		Line2D headToMiddleLine = new Line2D.Double(head, middle);
		g2d.draw(headToMiddleLine);
		g2d.setColor(enabled ? ENABLED_DARK_VIOLET : DISABLED_DARK_VIOLET);
		g2d.setStroke(new AdaptiveStroke(thumbnailDrawing ? 0.5f : 3.0f, paintInfo));
		Line2D middleToTailLine = new Line2D.Double(middle, tail);
		g2d.draw(middleToTailLine);

		if (selected) {
			g2d.setPaint(enabled ? SELECTED_ENABLED_REINFORCEMENT_COLOR : SELECTED_DISABLED_REINFORCEMENT_COLOR);
			g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, 2, 20.0f, new float[]{50.0f, 2.4f}, 0.0f, true, paintInfo));
			// Because y is negated, Arc2D angles match the anchor's angle. The head arcs are
			// centred on the angle and the tail arcs on angle + 180, so both open away from the
			// bar.
			g2d.draw(new Arc2D.Double(head.getX()-7.0/zoomFactor, head.getY()-7.0/zoomFactor,
					14.0/zoomFactor, 14.0/zoomFactor, paintable.getAngle()-120.0, 240.0, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(head.getX()-11.0/zoomFactor, head.getY()-11.0/zoomFactor,
					22.0/zoomFactor, 22.0/zoomFactor, paintable.getAngle()-90.0, 180.0, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(tail.getX()-5.0/zoomFactor, tail.getY()-5.0/zoomFactor,
					10.0/zoomFactor, 10.0/zoomFactor, paintable.getAngle()+60.0, 240.0, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(tail.getX()-9.0/zoomFactor, tail.getY()-9.0/zoomFactor,
					18.0/zoomFactor, 18.0/zoomFactor, paintable.getAngle()+90.0, 180.0, Arc2D.OPEN));
			g2d.setStroke(new AdaptiveStroke(1.0f, BasicStroke.CAP_BUTT, 2, 20.0f, new float[]{9.0f, 7.0f}, 0.0f, true, paintInfo));
			g2d.draw(headToMiddleLine);
			g2d.setStroke(new AdaptiveStroke(3.0f, BasicStroke.CAP_BUTT, 2, 20.0f, new float[]{9.0f, 7.0f}, 0.0f, true, paintInfo));
			g2d.draw(middleToTailLine);
		}

		// A black disc with radius 3.5 or 2.5, covered by a red or green disc 1 unit smaller,
		// leaves a black ring around the head. Both radii are divided by zoomFactor.
		double size1 = selected ? 3.5 : 2.5;
		g2d.setPaint(Color.BLACK);
		g2d.fill(new Ellipse2D.Double(head.getX()-size1/zoomFactor, head.getY()-size1/zoomFactor,
				size1*2.0/zoomFactor, size1*2.0/zoomFactor));

		double size2 = selected ? 2.5 : 1.5;
		g2d.setPaint(selected ? Color.RED : Color.GREEN);
		g2d.fill(new Ellipse2D.Double(head.getX()-size2/zoomFactor, head.getY()-size2/zoomFactor,
				size2*2.0/zoomFactor, size2*2.0/zoomFactor));

		if (ProjectUtils.getProject().getShowReinforcementNames() && !thumbnailDrawing) {
			g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(8.0f));

			// The label sits at the bar's midpoint, 4/zoomFactor below it. When cos(angle) is
			// positive, the text starts at that point; otherwise it ends there.
			NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(), (head.getX()+tail.getX())/2.0,
					(head.getY()+tail.getY())/2.0+4.0/zoomFactor, Math.cos(paintable.getAngle()*Math.PI/180.0)>0.0 ?
					NewAnchorLocation.TOP_LEFT_CENTERED : NewAnchorLocation.TOP_RIGHT_CENTERED, g2d.getFont());
			fontShape.prepareGraphics2D(g2d, zoomFactor);
			// The 3-wide outline is drawn before the fill, so the fill covers the inner half of
			// the glow and leaves a halo around the letters.
			g2d.setPaint(GLOW_COLOR);
			g2d.setStroke(new BasicStroke(3.0f));
			fontShape.draw(g2d);
			g2d.setPaint(Tools.darkenOrLightenColor(ENABLED_DARK_GREEN, -0.2f));
			fontShape.fill(g2d);
			fontShape.restoreGraphics2D(g2d);
		}
	}

}
