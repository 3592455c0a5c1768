package evrilio.talren.gui.chart;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;

/**
 * The number formatters the charts give to their axes and curves.
 */
public final class NumberFormatters {

	/**
	 * These are the same instances as in GUIFactory, not copies.
	 */
	public static final Formatter DECIMAL_FORMATTER_0 = GUIFactory.DECIMAL_FORMATTER_0;
	public static final Formatter DECIMAL_FORMATTER_00 = GUIFactory.DECIMAL_FORMATTER_00;
	public static final Formatter DECIMAL_FORMATTER_000 = GUIFactory.DECIMAL_FORMATTER_000;
	public static final Formatter DECIMAL_FORMATTER_0000 = GUIFactory.DECIMAL_FORMATTER_0000;
	public static final Formatter SCIENTIFIC_FORMATTER_0000E00 = GUIFactory.SCIENTIFIC_FORMATTER_0000E00;

	/**
	 * Constants only; never instantiated.
	 */
	private NumberFormatters() {
	}
}
