/*
 * Draws a background image in model space and, when it is selected, marks its four corners with
 * pairs of red arcs. Nothing is painted while a stage is current or when the background is
 * disabled. Model y points up, so every y is negated before drawing, and an unselected image is
 * drawn half transparent.
 */
package evrilio.talren.gui.painter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyBackground;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.paint.AdaptiveStroke;

public class BackgroundPainter extends AbstractPainter<ReadOnlyBackground> {
	
	public BackgroundPainter(ReadOnlyBackground background) {
		super(background);
	}
	
	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		if (ProjectUtils.getProject().getCurrentStage() != null) return;

		if (!paintable.isEnabled()) return;
		
		try {
			boolean selected = paintInfo.getSelectedPaintable() == paintable;
			
			AffineTransform affineTransform = new AffineTransform();
			// Translate first, then scale, so the scale applies to image pixels and the image's
			// top-left lands on the origin. A 100-pixel-wide image with xScale 0.5 spans 50 units
			// to the right of originX.
			affineTransform.translate(paintable.getOriginX(), -paintable.getOriginY());
			affineTransform.scale(paintable.getXScale(), paintable.getYScale());
			
			// Saved so that the half-transparent composite does not leak into later painting.
			Composite oldComposite = g2d.getComposite();
			if (!selected) {
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			}
			g2d.drawImage(paintable.getUsableImage(), affineTransform, MainFrame.getMainFrame());
			if (!selected) {
				g2d.setComposite(oldComposite);
			}
			
			/*
			 * If the background is selected, draw red arcs at each of its
			 * corners.
			 */
			if (selected) {
				double zoomFactor = paintInfo.getZoomFactor();
				
				Point2D upperLeftCornerPoint = paintable.getOriginAsOriginalPoint();
				// Corners are in model space: the right corners add imageWidth*xScale to x, and
				// the lower corners subtract imageHeight*yScale from y because y grows upward
				// there.
				Point2D upperRightCornerPoint = new Point2D.Double(paintable.getOriginX()+paintable.getImageWidth()*paintable.getXScale(), paintable.getOriginY());
				Point2D lowerLeftCornerPoint = new Point2D.Double(paintable.getOriginX(), paintable.getOriginY()-paintable.getImageHeight()*paintable.getYScale());
				Point2D lowerRightCornerPoint = new Point2D.Double(paintable.getOriginX()+paintable.getImageWidth()*paintable.getXScale(), paintable.getOriginY()-paintable.getImageHeight()*paintable.getYScale());
				
				g2d.setColor(Color.RED);
				g2d.setStroke(new AdaptiveStroke(1.8f, 0, 2, 20.0f, new float[]{50.0f, 2.4f}, 0.0f, true, paintInfo));
				// Each corner gets arcs of radius 7 and 11 divided by zoomFactor, so at zoom 2 the
				// radii are 3.5 and 5.5 units. Arc2D angles run counterclockwise from three
				// o'clock, and each quarter-arc spans the quadrant facing away from the image, for
				// example 90 to 180 degrees at the upper left.
				g2d.draw(new Arc2D.Double(upperLeftCornerPoint.getX()-7.0f/zoomFactor, -upperLeftCornerPoint.getY()-7.0f/zoomFactor,
						14.0/zoomFactor, 14.0/zoomFactor, 90.0, 90.0, Arc2D.OPEN));
				g2d.draw(new Arc2D.Double(upperLeftCornerPoint.getX()-11.0f/zoomFactor, -upperLeftCornerPoint.getY()-11.0f/zoomFactor,
						22.0/zoomFactor, 22.0/zoomFactor, 90.0, 90.0, Arc2D.OPEN));
				g2d.draw(new Arc2D.Double(upperRightCornerPoint.getX()-7.0f/zoomFactor, -upperRightCornerPoint.getY()-7.0f/zoomFactor,
						14.0/zoomFactor, 14.0/zoomFactor, 0.0, 90.0, Arc2D.OPEN));
				g2d.draw(new Arc2D.Double(upperRightCornerPoint.getX()-11.0f/zoomFactor, -upperRightCornerPoint.getY()-11.0f/zoomFactor,
						22.0/zoomFactor, 22.0/zoomFactor, 0.0, 90.0, Arc2D.OPEN));
				g2d.draw(new Arc2D.Double(lowerLeftCornerPoint.getX()-7.0f/zoomFactor, -lowerLeftCornerPoint.getY()-7.0f/zoomFactor,
						14.0/zoomFactor, 14.0/zoomFactor, 180.0, 90.0, Arc2D.OPEN));
				g2d.draw(new Arc2D.Double(lowerLeftCornerPoint.getX()-11.0f/zoomFactor, -lowerLeftCornerPoint.getY()-11.0f/zoomFactor,
						22.0/zoomFactor, 22.0/zoomFactor, 180.0, 90.0, Arc2D.OPEN));
				g2d.draw(new Arc2D.Double(lowerRightCornerPoint.getX()-7.0f/zoomFactor, -lowerRightCornerPoint.getY()-7.0f/zoomFactor,
						14.0/zoomFactor, 14.0/zoomFactor, 270.0, 90.0, Arc2D.OPEN));
				g2d.draw(new Arc2D.Double(lowerRightCornerPoint.getX()-11.0f/zoomFactor, -lowerRightCornerPoint.getY()-11.0f/zoomFactor,
						22.0/zoomFactor, 22.0/zoomFactor, 270.0, 90.0, Arc2D.OPEN));
			}
		} catch (Exception ex) {
			/*
			 * Errors while painting the background are silently ignored.
			 */
		}
	}

}
