package evrilio.talren.gui.chart;

import evrilio.common.Dimension2D;

/**
 * A text drawn in a chart with a size depending on the chart context.
 */
public interface SizedString {

	/**
	 * The text to draw; its size and scale may depend on the chart context.
	 */
	String getText();

	/**
	 * @return the font size to draw the text with
	 */
	double getSize(ChartContext chartContext);

	/**
	 * @return the horizontal scale to draw the text with, given its dimensions at the drawn size
	 */
	double getXScale(Dimension2D stringDimensions, ChartContext chartContext);
}
