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
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.TalrenFontPolicy;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

/**
 * Base of the painters of elementary reinforcements, with the colours they share and the drawing
 * of a straight reinforcement from its head to its tail.
 * @param <R> the class of reinforcement to be painted
 */
public abstract class CompiledReinforcementPainter<R extends CompiledReinforcement> extends AbstractPainter<R> {

	/**
	 * Light colour drawn around the names so that they stay readable over the drawing.
	 */
	protected static final Color GLOW_COLOR = new Color(242, 242, 242);

	protected static final Color SELECTED_ENABLED_REINFORCEMENT_COLOR = Color.RED;

	protected static final Color SELECTED_DISABLED_REINFORCEMENT_COLOR = Activable.DISABLED_COLOR;

	protected CompiledReinforcementPainter(R compiledReinforcement) {
		super(compiledReinforcement);
	}

	/**
	 * Draws the reinforcement as a line from its head to its tail, with a head marker, selection
	 * arcs and its name. Without a stage everything is enabled; in a stage a disabled
	 * reinforcement is hidden when a situation is current, otherwise greyed.
	 *
	 * @param enabledColor the colour of the line when enabled
	 * @param width the width of the line, in pixels
	 */
	protected void paintReinforcement(Graphics2D g2d, PaintInfo paintInfo, Color enabledColor, float width) {
		boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();

		boolean enabled;
		// With no current stage, every reinforcement is drawn enabled.
		if (ProjectUtils.getProject().getCurrentStage() == null) {
			enabled = true;
		} else {
			// Grouped reinforcements are looked up by their group signature, not their own.
			if (!ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(paintable.getGroup() == null
					? paintable.getSignature() : paintable.getGroup().getSignature())) {
				// Disabled while a situation is current: nothing is drawn, not even the name.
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
		// Selection is by identity with the painted object.
		boolean selected = (paintInfo.getSelectedPaintable() == paintable);

		// Y is negated because model y points up and screen y points down.
		Point2D head = new Point2D.Double(paintable.getPointX(), -paintable.getPointY());
		Point2D tail = new Point2D.Double(paintable.getTailPoint().getX(), -paintable.getTailPoint().getY());
		Line2D line = new Line2D.Double(head, tail);

		g2d.setColor(enabled ? enabledColor : Activable.DISABLED_COLOR);
		// Thumbnails always use a 0.5 line, whatever width the subclass asks for.
		g2d.setStroke(new AdaptiveStroke(thumbnailDrawing ? 0.5f : width, paintInfo));
		g2d.draw(line);

		if (selected) {
			g2d.setPaint(enabled ? SELECTED_ENABLED_REINFORCEMENT_COLOR : SELECTED_DISABLED_REINFORCEMENT_COLOR);
			g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, 2, 20.0f, new float[]{50.0f, 2.4f}, 0.0f, true, paintInfo));
			// Selection arcs open toward the reinforcement body, mirrored by +180 at the tail.
			g2d.draw(new Arc2D.Double(head.getX()-7.0/zoomFactor, head.getY()-7.0/zoomFactor,
					14.0/zoomFactor, 14.0/zoomFactor, paintable.getAngle()-120.0, 240.0, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(head.getX()-11.0/zoomFactor, head.getY()-11.0/zoomFactor,
					22.0/zoomFactor, 22.0/zoomFactor, paintable.getAngle()-90.0, 180.0, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(tail.getX()-5.0/zoomFactor, tail.getY()-5.0/zoomFactor,
					10.0/zoomFactor, 10.0/zoomFactor, paintable.getAngle()+60.0, 240.0, Arc2D.OPEN));
			g2d.draw(new Arc2D.Double(tail.getX()-9.0/zoomFactor, tail.getY()-9.0/zoomFactor,
					18.0/zoomFactor, 18.0/zoomFactor, paintable.getAngle()+90.0, 180.0, Arc2D.OPEN));
			// The line is drawn again, dashed 9 on and 7 off, in the selection colour over the
			// plain line.
			g2d.setStroke(new AdaptiveStroke(width, BasicStroke.CAP_BUTT, 2, 20.0f, new float[]{9.0f, 7.0f}, 0.0f, true, paintInfo));
			g2d.draw(line);
		}

		// Head marker radius in screen pixels, divided by zoom, larger when selected; the coloured
		// dot sits inside a black ring.
		double size1 = selected ? 3.5 : 2.5;
		g2d.setPaint(Color.BLACK);
		// E.g. unselected at zoom 2, the black disc has radius 1.25 and the green dot 0.75 model
		// units, so 2.5 and 1.5 pixels on screen.
		g2d.fill(new Ellipse2D.Double(head.getX()-size1/zoomFactor, head.getY()-size1/zoomFactor,
				size1*2.0/zoomFactor, size1*2.0/zoomFactor));
		double size2 = selected ? 2.5 : 1.5;
		// Filled after the black disc so the dot sits on top of it.
		g2d.setPaint(selected ? Color.RED : Color.GREEN);
		g2d.fill(new Ellipse2D.Double(head.getX()-size2/zoomFactor, head.getY()-size2/zoomFactor,
				size2*2.0/zoomFactor, size2*2.0/zoomFactor));

		// Names are never drawn in thumbnails.
		if (ProjectUtils.getProject().getShowReinforcementNames() && !thumbnailDrawing) {
			g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(8.0f));
			// The name sits 4 pixels below the middle, hung on the side the reinforcement points to.
			NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(), (head.getX()+tail.getX())/2.0,
					(head.getY()+tail.getY())/2.0+4.0/zoomFactor, Math.cos(paintable.getAngle()*Math.PI/180.0)>0.0 ?
					NewAnchorLocation.TOP_LEFT_CENTERED : NewAnchorLocation.TOP_RIGHT_CENTERED, g2d.getFont());
			fontShape.prepareGraphics2D(g2d, zoomFactor);
			// The light outline is drawn before the fill, so the letters stay on top of their
			// glow.
			g2d.setPaint(GLOW_COLOR);
			g2d.setStroke(new BasicStroke(3.0f));
			fontShape.draw(g2d);
			// The name takes a shade of the enabled colour even when the line is greyed.
			g2d.setPaint(Tools.darkenOrLightenColor(enabledColor, -0.2f));
			fontShape.fill(g2d);
			fontShape.restoreGraphics2D(g2d);
		}
	}
}
