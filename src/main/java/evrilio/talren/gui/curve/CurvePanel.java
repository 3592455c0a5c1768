package evrilio.talren.gui.curve;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.ui.RectangleInsets;

import evrilio.common.Selector;
import evrilio.talren.gui.ChartInfo;
import evrilio.talren.gui.ChartLayout;
import evrilio.talren.gui.TalrenFontPolicy;

/**
 * A panel showing curves as a line chart: one series per curve, in the order of the curves.
 */
@SuppressWarnings("serial")
public class CurvePanel extends JPanel {

	/**
	 * Font of the chart title and axes; the legend uses it two points smaller.
	 */
	public static final Font STANDARD_CHART_FONT = TalrenFontPolicy.STANDARD_FONT.deriveFont(Font.BOLD, 12f);

	/**
	 * Point selector marking every point of a curve.
	 */
	public static final Selector<? super Point2D> ALL_POINTS_SELECTOR = point -> true;

	/**
	 * Margin, in pixels, kept on the sides the chart layout asks for.
	 */
	private static final double MARGIN = 10;

	private final org.jfree.chart.ChartPanel chartPanel;

	private String xLabel;

	private String yLabel;

	private JFreeChart chart;

	private ChartInfo chartInfo;

	/**
	 * Single-curve shortcut; the curve becomes series 0.
	 */
	public CurvePanel(String title, String xLabel, String yLabel, Curve curve, ChartInfo chartInfo) {
		this(title, xLabel, yLabel, new Curve[] { curve }, chartInfo);
	}

	public CurvePanel(String title, String xLabel, String yLabel, Curve[] curves, ChartInfo chartInfo) {
		super(new BorderLayout());
		this.xLabel = xLabel;
		this.yLabel = yLabel;
		// Created with no chart. setChart below installs the first one, so the panel has a chart
		// once construction ends.
		this.chartPanel = new org.jfree.chart.ChartPanel(null);
		add(this.chartPanel, BorderLayout.CENTER);
		setChart(title, curves, chartInfo);
	}

	/**
	 * Replaces the chart, keeping the axis labels.
	 */
	public void setChart(String title, Curve[] curves, ChartInfo chartInfo) {
		// Uses the labels given to the last setChart call.
		setChart(title, this.xLabel, this.yLabel, curves, chartInfo);
	}

	/**
	 * Replaces the chart. Series paints and strokes, title and legend removal must be set again
	 * afterwards.
	 */
	public void setChart(String title, String xLabel, String yLabel, Curve[] curves, ChartInfo chartInfo) {
		this.xLabel = xLabel;
		this.yLabel = yLabel;
		this.chartInfo = chartInfo;

		NumberAxis xAxis = new NumberAxis(xLabel);
		NumberAxis yAxis = new NumberAxis(yLabel);
		xAxis.setLabelFont(STANDARD_CHART_FONT);
		yAxis.setLabelFont(STANDARD_CHART_FONT);
		// Auto ranging fits the data without pulling in zero, so data far from zero are not
		// squeezed into a corner.
		xAxis.setAutoRangeIncludesZero(false);
		yAxis.setAutoRangeIncludesZero(false);
		// A range from the chart info fixes that axis; null leaves it auto-ranged.
		if (chartInfo.getXRange() != null) {
			xAxis.setRange(chartInfo.getXRange());
		}
		if (chartInfo.getYRange() != null) {
			yAxis.setRange(chartInfo.getYRange());
		}

		CurveDataset dataset = new CurveDataset(curves);
		// A point gets a marker only when the selector of its curve selects it.
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true) {
			@Override
			public boolean getItemShapeVisible(int series, int item) {
				// Series indexes are the curve indexes, so the chart info must give a selector for
				// each curve.
				return CurvePanel.this.chartInfo.getPointSelector(series).shouldSelect(dataset.getPoint(series, item));
			}
		};

		LinePlot plot = new LinePlot(dataset, xAxis, yAxis, renderer);
		ChartLayout chartLayout = chartInfo.getChartLayout();
		// Insets are in pixels: a 10-pixel margin on each side the layout asks for, none on the
		// others.
		plot.setInsets(new RectangleInsets(
				chartLayout.hasTopMargin(false) ? MARGIN : 0,
				chartLayout.hasLeftMargin() ? MARGIN : 0,
				chartLayout.hasBottomMargin(false) ? MARGIN : 0,
				chartLayout.hasRightMargin() ? MARGIN : 0));

		// true adds a legend. New axes, renderer and chart are built on every call, so the paints
		// and strokes set before are lost.
		this.chart = new JFreeChart(title, STANDARD_CHART_FONT, plot, true);
		this.chart.setBackgroundPaint(Color.WHITE);
		this.chartPanel.setChart(this.chart);
	}

	public JFreeChart getChart() {
		return chart;
	}

	/**
	 * Sets the title of the chart; null removes it.
	 */
	public void setChartTitle(String title) {
		chart.setTitle(title);
	}

	/**
	 * Gives each series its paint, in the order of the curves.
	 */
	public void setSeriesPaints(Color... paints) {
		// The cast holds because setChart always installs an XYLineAndShapeRenderer. Index i is
		// the curve index; series given no paint keep the renderer default.
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) chart.getXYPlot().getRenderer();
		for (int i = 0; i < paints.length; i++) {
			renderer.setSeriesPaint(i, paints[i]);
		}
	}

	/**
	 * Gives each series its stroke, in the order of the curves.
	 */
	public void setSeriesStrokes(BasicStroke... strokes) {
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) chart.getXYPlot().getRenderer();
		for (int i = 0; i < strokes.length; i++) {
			renderer.setSeriesStroke(i, strokes[i]);
		}
	}

	/**
	 * The curves seen as a dataset, one series per curve. Series are found by index, so several
	 * curves may share a title.
	 */
	private static class CurveDataset extends AbstractXYDataset {

		private final Curve[] curves;

		CurveDataset(Curve[] curves) {
			this.curves = curves;
		}

		Point2D getPoint(int series, int item) {
			return curves[series].getPoint(item);
		}

		@Override
		public int getSeriesCount() {
			return curves.length;
		}

		@Override
		public Comparable<?> getSeriesKey(int series) {
			String title = curves[series].getTitle();
			// Series keys must not be null, so a curve with no title gets an empty key.
			return title == null ? "" : title;
		}

		@Override
		public int getItemCount(int series) {
			return curves[series].getPointCount();
		}

		@Override
		public Number getX(int series, int item) {
			// The curve is asked for its point on every call; nothing is cached.
			return curves[series].getPoint(item).getX();
		}

		@Override
		public Number getY(int series, int item) {
			return curves[series].getPoint(item).getY();
		}
	}
}
