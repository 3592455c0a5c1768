package evrilio.talren.gui.chart;

import java.awt.Color;

/**
 * A curve fragment made of a single point, with no marker: it draws nothing but takes part in the
 * bounds of the chart.
 */
public class Point implements CurveFragment {

	private final double x;

	private final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Always one point, so every index argument below is ignored.
	 */
	@Override
	public int getPointCount() {
		return 1;
	}

	@Override
	public double getX(int pointIndex) {
		return x;
	}

	@Override
	public double getY(int pointIndex) {
		return y;
	}

	@Override
	public PointStyle getPointStyle(int pointIndex) {
		return PointStyle.NONE;
	}

	@Override
	public Color getPointColor(int pointIndex) {
		// Nothing is drawn, so the colours and the style are null.
		return null;
	}

	@Override
	public CurveStyle getFragmentStyle() {
		return null;
	}

	@Override
	public Color getFragmentColor() {
		return null;
	}
}
