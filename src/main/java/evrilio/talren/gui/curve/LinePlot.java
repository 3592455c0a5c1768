/*
 * An XYPlot subclass that turns any exception thrown while rendering one dataset into a logged
 * warning, and draws every legend label in the chart's standard font, plain, two points smaller.
 */
package evrilio.talren.gui.curve;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;

import evrilio.common.Common;

/**
 * Line plot.
 */
@SuppressWarnings("serial")
public class LinePlot extends XYPlot {

	public LinePlot(XYDataset dataset, ValueAxis xAxis, ValueAxis yAxis,
			XYItemRenderer renderer) {
		super(dataset, xAxis, yAxis, renderer);
	}

	@Override
	public boolean render(Graphics2D g2, Rectangle2D dataArea, int index,
			PlotRenderingInfo info, CrosshairState crosshairState) {
		try {
			return super.render(g2, dataArea, index, info, crosshairState);
		} catch (Exception e) {
			// Only the message is logged, and returning false reports that nothing was drawn for
			// this index, so the rest of the chart still paints.
			Common.getLogger().warn(e.getMessage());
			return false;
		}
	}

	@Override
	public LegendItemCollection getLegendItems() {
		LegendItemCollection legendItems = super.getLegendItems();
		for (int i = 0; i < legendItems.getItemCount(); i++) {
			// Each legend item gets its own derived font, so a 12-point standard font gives
			// 10-point plain labels.
			legendItems.get(i).setLabelFont(
					CurvePanel.STANDARD_CHART_FONT.deriveFont(Font.PLAIN,
							CurvePanel.STANDARD_CHART_FONT.getSize() - 2));
		}
		return legendItems;
	}

}
