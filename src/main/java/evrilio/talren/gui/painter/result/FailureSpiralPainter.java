package evrilio.talren.gui.painter.result;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.painter.ExcentricPainter;

/**
 * An {@linkplain ExcentricPainter excentric painter} of {@linkplain
 * FailureSpiral failure spirals}.
 */
public class FailureSpiralPainter implements ExcentricPainter {
	
	/**
	 * The {@link FailureSpiral} painted by this {@code FailureSpiralPainter}.
	 */
	private final FailureSpiral failureSpiral;
	
	/**
	 * Whether this {@code FailureSpiralPainter} will simply draw the
	 * spiral, without the pole, the F-indication, neither the critical
	 * or the selected coloration.
	 */
	private final boolean simplyDrawSpiralItself;
	
	/**
	 * Constructs a new {@code FailureSpiralPainter} to paint the passed {@code
	 * failureSpiral}, by assuming {@code simplyDrawSpiralItself} is {@code
	 * false}, thus not only painting the spiral itself, but also
	 * painting the pole, the critical or the selected coloration, the
	 * F-indication, etc.
	 * 
	 * @param failureSpiral The {@linkplain FailureSpiral failure spiral} to be
	 * painted.
	 */
	public FailureSpiralPainter(FailureSpiral failureSpiral) {
		this(failureSpiral, false);
	}
	
	/**
	 * Constructs a new {@code FailureSpiralPainter} to paint the passed {@code
	 * failureSpiral} according to a provided {@code simplyDrawSpiralItself}, which
	 * means that, if this property is set, this {@code FailureSpiralPainter} will simply draw the
	 * spiral, without the pole, the F-indication, neither the critical
	 * or the selected coloration.
	 * 
	 * @param failureSpiral The {@linkplain FailureSpiral failure spiral} to be
	 * painted.
	 * @param simplyDrawSpiralItself Whether only the spiral itself is drawn.
	 */
	public FailureSpiralPainter(FailureSpiral failureSpiral, boolean simplyDrawSpiralItself) {
		this.failureSpiral = failureSpiral;
		this.simplyDrawSpiralItself = simplyDrawSpiralItself;
	}
	
	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		// If the failure surface presents an error, do not draw it.
		if (this.failureSpiral.getFError() != null) {
			// A surface whose F carries an error is never drawn, not even in simple mode.
			return;
		}
		// If the color set is an alpha-completely-transparent colour, do not
		// draw the failure surface.
		final Color failureSurfaceColor = paintInfo.getFailureSurfaceColor();
		// This return happens before the simple-mode check, so a fully transparent surface colour
		// hides the spiral even in simple mode.
		if (failureSurfaceColor != null && failureSurfaceColor.getAlpha() == 0) {
			return;
		}
		// determine the criticalFailureSurface and the selectedFailureSurface.
		final boolean criticalFailureSurface = 
				paintInfo.getCriticalFailureSurface() == this.failureSpiral;
		final boolean selectedFailureSurface = 
				paintInfo.getSelectedFailureSurface() == this.failureSpiral;
		// When all failure surfaces are shown, a failure surface whose TOTAL F lies outside
		// the enabled inferior and superior bounds is left out.
		final double f = this.failureSpiral.getTotalF();
		// NaN total F passes both bound checks, since any comparison with NaN is false.
		boolean drawCurrentFailureSurface = false;
		if (paintInfo.isShowAllFailureSurfaces()) {
			drawCurrentFailureSurface = true;
			if (paintInfo.isInferiorBoundEnabled() && f < paintInfo.getInferiorBoundFValue()) {
				drawCurrentFailureSurface = false;
			}
			if (paintInfo.isSuperiorBoundEnabled() && f > paintInfo.getSuperiorBoundFValue()) {
				drawCurrentFailureSurface = false;
			}
		}
		// If the failure surface is the Critical One, the Selected One or...  Should it be drawn
		// during a show-all-failure-surfaces drawing? The spiral is always drawn when
		// simplyDrawSpiralItself is set.
		if (criticalFailureSurface || selectedFailureSurface || drawCurrentFailureSurface || 
				this.simplyDrawSpiralItself) {
			// Determine the zoom factor of the passed graphics, as it is useful for scaling the size
			// of drawn stuff
			final double zoomFactor = paintInfo.getZoomFactor();
			// Configure the appropriate stroke above the provided graphics2D.
			if (this.failureSpiral.isSkinSurface()) {
				// With simplyDrawSpiralItself set, even the critical spiral uses the thin 0.6
				// width and black, so the painter gives no critical or selected emphasis.
				g2d.setStroke(new AdaptiveStroke(criticalFailureSurface && !this.simplyDrawSpiralItself ? 2 : 0.6f, 0, 0, 10, new float[] 
						{2, 3}, 0, true, paintInfo));
			}
			else {
				g2d.setStroke(new AdaptiveStroke(criticalFailureSurface && !this.simplyDrawSpiralItself ? 2 : 0.6f, paintInfo));
			}
			// Set the appropriate color to the provided graphics2D.
			g2d.setColor(this.simplyDrawSpiralItself ? Color.BLACK : criticalFailureSurface ? Color.RED : selectedFailureSurface ? Color.BLACK :
				failureSurfaceColor != null ? failureSurfaceColor : Color.GRAY);
			// draw my construction polygon just using punctual locations
			final Sequence<ImmutablePoint> constructionPoints = this.failureSpiral.getConstructionPoints();
			final ImmutablePoint inputConstructionPoint = this.failureSpiral.getInputConstructionPoint();
			final ImmutablePoint outputConstructionPoint = this.failureSpiral.getOutputConstructionPoint();
			// The path goes from the input point through the construction points to the output
			// point. Exceptions are swallowed so a broken path does not stop the pole from being
			// painted.
			try {
				g2d.draw(new Line2D.Double(constructionPoints.getFirst().getX(), - constructionPoints.getFirst().getY(),
						inputConstructionPoint.getX(), - inputConstructionPoint.getY()));
				for (int i = 1; i < constructionPoints.size(); i++) {
					g2d.draw(new Line2D.Double(constructionPoints.get(i - 1).getX(), - constructionPoints.get(i - 1).getY(),
							constructionPoints.get(i).getX(), - constructionPoints.get(i).getY()));
				}
				g2d.draw(new Line2D.Double(constructionPoints.getLast().getX(), - constructionPoints.getLast().getY(),
						outputConstructionPoint.getX(), - outputConstructionPoint.getY()));
			}
			catch (Exception e) {
				// Ignore exceptions.
			}
			// If the current failure surface is the critical or the selected one, complete its painting
			if ((criticalFailureSurface || selectedFailureSurface) && !this.simplyDrawSpiralItself) {
				// Draw the pole of the spiral
				g2d.setColor(Color.BLACK);
				final DoublePolygon dp = new DoublePolygon();
				final ImmutablePoint pole = this.failureSpiral.getPole();
				// The pole diamond has a half-width of 2.5 / zoomFactor, so it stays the same size
				// on screen; the text is anchored 6 / zoomFactor above the pole.
				dp.addPoint(pole.getX() - 2.5 / zoomFactor, - pole.getY());
				dp.addPoint(pole.getX(), - pole.getY() - 2.5 / zoomFactor);
				dp.addPoint(pole.getX() + 2.5 / zoomFactor, - pole.getY());
				dp.addPoint(pole.getX(), - pole.getY() + 2.5 / zoomFactor);
				g2d.fill(dp);
				// Draw some lines related to the pole of the spiral
				// At the middle of the spiral path...
				try {
					// For example, 10 points give index 4 and 3 points give 0. Fewer than 2 points
					// give -1, so no arrow is drawn.
					final int middleDrawedPointIndex = constructionPoints.size() / 2 - 1;
					if (middleDrawedPointIndex >= 0 && middleDrawedPointIndex < constructionPoints.size()) {
						// a straight line
						g2d.setColor(criticalFailureSurface ? Color.RED : Color.BLACK);
						g2d.draw(new Line2D.Double(pole.getX(), - pole.getY(),
								constructionPoints.get(middleDrawedPointIndex).getX(),
								- constructionPoints.get(middleDrawedPointIndex).getY()));
						// and an arrowhead
						final double absoluteAngle = 
								Tools.getAbsoluteAngle(constructionPoints.get(middleDrawedPointIndex), pole);
						final double distance = pole.distance(constructionPoints.get(middleDrawedPointIndex));
						// Barbs are distance / 12 long at 0.4 rad either side of the absolute
						// angle, e.g. a distance of 60 gives barbs of length 5.
						g2d.draw(new Line2D.Double(constructionPoints.get(middleDrawedPointIndex).getX(),
								- constructionPoints.get(middleDrawedPointIndex).getY(),
								constructionPoints.get(middleDrawedPointIndex).getX() + (distance / 12) * Math.cos(absoluteAngle + 0.4),
								- constructionPoints.get(middleDrawedPointIndex).getY() - (distance / 12) * Math.sin(absoluteAngle + 0.4)));
						g2d.draw(new Line2D.Double(constructionPoints.get(middleDrawedPointIndex).getX(),
								- constructionPoints.get(middleDrawedPointIndex).getY(),
								constructionPoints.get(middleDrawedPointIndex).getX() + (distance / 12) * Math.cos(absoluteAngle - 0.4),
								- constructionPoints.get(middleDrawedPointIndex).getY() - (distance / 12) * Math.sin(absoluteAngle - 0.4)));
					}
				}
				catch (Exception e) {
					// Ignore Exceptions.
				}
				// Finally draw F above the pole of the spiral path.
				if (!Double.isNaN(f)) {
					// translate the value of F into a String (decimal below 1000, scientific otherwise)
					final String formattedF = (f < 1000 ? GUIFactory.DECIMAL_FORMATTER_00 : 
						GUIFactory.SCIENTIFIC_FORMATTER_0E00).format(f);
					// First, create the NewAdaptiveFontShape to draw the formatted F.
					final NewAdaptiveFontShape adaptiveFontShape = new NewAdaptiveFontShape(formattedF, 
							pole.getX(), - pole.getY() - 6 / zoomFactor, 
							NewAnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d.getFont());
					// Configure adaptiveFontShape zoomed graphics to match the passed graphics2D.
					adaptiveFontShape.prepareGraphics2D(g2d, zoomFactor);
					// Draw a white halo behind the text.
					if (criticalFailureSurface || selectedFailureSurface) {
						// First, a wide half-transparent halo.
						g2d.setPaint(Tools.getAlphaizedColor(Color.WHITE, 127));
						// The halo strokes are set after prepareGraphics2D; the 8-wide translucent
						// pass comes before the 5-wide opaque one, and the fill comes last.
						g2d.setStroke(new BasicStroke(8));
						adaptiveFontShape.draw(g2d);
						// Then, a narrower opaque one.
						g2d.setPaint(Color.WHITE);
						g2d.setStroke(new BasicStroke(5));
						adaptiveFontShape.draw(g2d);
					}
					// now finish by filling the formatted F.
					g2d.setPaint(criticalFailureSurface ? Color.RED : Color.BLACK);
					// The fill is red for the critical spiral and black otherwise;
					// restoreGraphics2D must follow to undo the state set by prepareGraphics2D.
					adaptiveFontShape.fill(g2d);
					// Restore the graphics state changed by prepareGraphics2D.
					adaptiveFontShape.restoreGraphics2D(g2d);
				}
			}
		}
	}
	
}
