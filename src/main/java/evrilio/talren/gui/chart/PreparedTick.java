package evrilio.talren.gui.chart;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import evrilio.common.Dimension2D;
import evrilio.common.GUIFactory.SmartNumberFormatter;
import evrilio.common.Tools;

/**
 * An axis tick, with its label and the label's dimensions measured once.
 */
public class PreparedTick {

	/**
	 * Default label format: the tick values are round, so no trailing zero is written.
	 */
	private static final SmartNumberFormatter DEFAULT_FORMATTER = new SmartNumberFormatter(
			new DecimalFormat("0.######", new DecimalFormatSymbols(Locale.FRENCH)));

	/**
	 * Ticks are compared and placed by this value; the label below is only its display.
	 */
	private final double realValue;

	private final String name;

	private final Dimension2D nameDimensions;

	public PreparedTick(double realValue, Font font, FontRenderContext fontRenderContext) {
		this(realValue, font, fontRenderContext, DEFAULT_FORMATTER);
	}

	public PreparedTick(double realValue, Font font, FontRenderContext fontRenderContext,
			SmartNumberFormatter formatter) {
		this.realValue = realValue;
		// With the default format and its French symbols, 2.5 is labelled "2,5" and 3.0 is
		// labelled "3"; digits past the sixth decimal are rounded away.
		this.name = formatter.format(realValue);
		// The label and its bounds are measured once, with this font; a new font needs new ticks.
		this.nameDimensions = Tools.getStringBounds(this.name, font, fontRenderContext);
	}

	public double getRealValue() {
		return realValue;
	}

	public String getName() {
		return name;
	}

	public Dimension2D getNameDimensions() {
		return nameDimensions;
	}
}
