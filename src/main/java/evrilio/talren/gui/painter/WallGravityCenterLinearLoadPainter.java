/*
 * Draws a compiled linear load as a black arrow whose tip sits on the load point, skipping
 * thumbnail drawings. The shaft length scales with q relative to the largest absolute linear q,
 * and a filled triangular head is added when q is not zero.
 */
package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.LinearLoadUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;

public class WallGravityCenterLinearLoadPainter
	extends CompiledLoadPainter<CompiledLinearLoad>
{
	public WallGravityCenterLinearLoadPainter(CompiledLinearLoad compiledLinearLoad)
	{
		super(compiledLinearLoad);
	}

	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo)
	{
		if(paintInfo.isThumbnailDrawing())
			return;
			
		double zoomFactor = paintInfo.getZoomFactor();
		double maxAbsQ = LinearLoadUtils.getMaximumAbsoluteLinearQ();
			
		AdaptiveStroke normalStroke = new AdaptiveStroke(0.8f, paintInfo);
		
		double realQ = paintable.getQ();
		// The model Y is negated so that positive model Y appears upward on screen.
		Point2D basePoint = new Point2D.Double(paintable.getPointX(), -paintable.getPointY());
		// Shaft length in model units is the project pixel length divided by the zoom, times q
		// over maxAbsQ. For example, a pixel length of 50, zoom 2 and q equal to half of maxAbsQ
		// give 12.5 units along the load angle. A negative q reverses the direction.
		Point2D tailPoint = new Point2D.Double(basePoint.getX() +
			(ProjectUtils.getProject().getLinearLoadPixelLength() / zoomFactor) * realQ / maxAbsQ * Math.cos(paintable.getAngle() * Math.PI / 180.0),
			basePoint.getY() -
			(ProjectUtils.getProject().getLinearLoadPixelLength() / zoomFactor) * realQ / maxAbsQ * Math.sin(paintable.getAngle() * Math.PI / 180.0));
		
		g2d.setStroke(normalStroke);
		g2d.setColor(Color.BLACK);

		Line2D line = new Line2D.Double(basePoint, tailPoint);
		g2d.draw(line);
		
		// A zero q leaves only a zero-length line, with no head.
		if(realQ != 0.0)
		{
			//paint arrowhead
			DoublePolygon triangle = new DoublePolygon();
			triangle.addPoint(basePoint);

			// Both head sides are 10 screen pixels long, at plus and minus 25 degrees from the
			// load angle. For a negative q they turn 180 degrees, so the sides always run back
			// along the shaft from the tip.
			double tempAngle = paintable.getAngle() - 25.0;
			if(realQ < 0.0)
				tempAngle += 180.0;			
			triangle.addPoint(
				new Point2D.Double(
					basePoint.getX() + (10.0 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180.0),
					basePoint.getY() - (10.0 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180.0)));				

			tempAngle = paintable.getAngle() + 25.0;
			if(realQ < 0.0)
				tempAngle += 180.0;			
			triangle.addPoint(
				new Point2D.Double(
					basePoint.getX() + (10.0 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180.0),
					basePoint.getY() - (10.0 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180.0)));
													
			g2d.fill(triangle);
		}
	}
}
