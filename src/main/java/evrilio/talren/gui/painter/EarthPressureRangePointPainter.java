package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import evrilio.talren.business.ReadOnlyEarthPressureRangePoint;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * Draws a point of the earth pressure range as a ring, in the orange of the range line, red with
 * an outer dashed ring when selected.
 */
public class EarthPressureRangePointPainter extends AbstractPainter<ReadOnlyEarthPressureRangePoint> {

	public EarthPressureRangePointPainter(ReadOnlyEarthPressureRangePoint earthPressureRangePoint) {
		super(earthPressureRangePoint);
	}

	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		double zoomFactor = paintInfo.getZoomFactor();
		boolean selected = paintInfo.getSelectedPaintable() == paintable;

		// Sizes are divided by the zoom factor so they stay constant on screen; y is negated
		// because model y points up.
		if (selected) {
			g2d.setColor(Color.RED);
			g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20, new float[] { 3, 2.4f }, 0, true, paintInfo));
			// The outer dashed ring has a radius of 8 pixels at any zoom, e.g. 4 model units at
			// zoom 2.
			g2d.draw(new Ellipse2D.Double(paintable.getX() - 8/zoomFactor, -paintable.getY() - 8/zoomFactor, 16/zoomFactor, 16/zoomFactor));
		} else {
			g2d.setColor(Color.ORANGE.darker());
		}
		// The inner ring is always drawn with a solid stroke at a radius of 5 pixels: red when
		// selected, dark orange otherwise.
		g2d.setStroke(new AdaptiveStroke(1.8f, paintInfo));
		g2d.draw(new Ellipse2D.Double(paintable.getX() - 5/zoomFactor, -paintable.getY() - 5/zoomFactor, 10/zoomFactor, 10/zoomFactor));
	}
}
