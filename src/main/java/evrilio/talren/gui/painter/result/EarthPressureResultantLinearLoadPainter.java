package evrilio.talren.gui.painter.result;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.painter.CompiledLoadPainter;
import evrilio.talren.gui.painter.WallPainter;

/**
 * Draws the earth pressure resultant as an arrow pointing at its application point, in the colour
 * of its earth pressure type.
 */
public class EarthPressureResultantLinearLoadPainter extends CompiledLoadPainter<EarthPressureResultantLinearLoad> {

	private final EarthPressureType earthPressureType;

	public EarthPressureResultantLinearLoadPainter(EarthPressureResultantLinearLoad earthPressureResultantLinearLoad,
			EarthPressureType earthPressureType) {
		super(earthPressureResultantLinearLoad);
		this.earthPressureType = earthPressureType;
	}

	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		// Nothing to draw before the resultant is calculated
		if (paintInfo.isThumbnailDrawing() || paintable.getQ() == 0.0) {
			return;
		}
		double zoomFactor = paintInfo.getZoomFactor();
		// Any type other than active earth pressure takes the passive colour.
		Color color = earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE
				? WallPainter.ACTIVE_EARTH_PRESSURE_COLOR : WallPainter.PASSIVE_EARTH_PRESSURE_COLOR;

		// Y is negated into screen space.
		Point2D basePoint = new Point2D.Double(paintable.getPointX(), -paintable.getPointY());
		Point2D modelTailPoint = paintable.getTailPoint(paintInfo);
		// The tail is computed in model orientation and flipped like the base.
		Point2D tailPoint = new Point2D.Double(modelTailPoint.getX(), -modelTailPoint.getY());

		g2d.setStroke(new AdaptiveStroke(2.2f, paintInfo));
		g2d.setColor(color);
		g2d.draw(new Line2D.Double(basePoint, tailPoint));

		// The arrowhead sits at the application point, its sides 25 degrees either side of the
		// load angle, turned 180 degrees for a negative value so it still points at the base.
		double angle = paintable.getAngle() + (paintable.getQ() < 0.0 ? 180.0 : 0.0);
		DoublePolygon triangle = new DoublePolygon();
		triangle.addPoint(basePoint);
		// The sides are 14 pixels long. The angle is in model orientation, so the sine is
		// subtracted in screen space.
		triangle.addPoint(new Point2D.Double(
				basePoint.getX() + 14.0 / zoomFactor * Math.cos((angle - 25.0) * Math.PI / 180.0),
				basePoint.getY() - 14.0 / zoomFactor * Math.sin((angle - 25.0) * Math.PI / 180.0)));
		triangle.addPoint(new Point2D.Double(
				basePoint.getX() + 14.0 / zoomFactor * Math.cos((angle + 25.0) * Math.PI / 180.0),
				basePoint.getY() - 14.0 / zoomFactor * Math.sin((angle + 25.0) * Math.PI / 180.0)));
		g2d.fill(triangle);
	}
}
