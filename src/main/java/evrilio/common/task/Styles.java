/*
 * Builds ten fixed text styles in one shared StyleContext when the class is first loaded, reading
 * the font name and size from StyleDefaults at that moment. Since the fields are final,
 * StyleDefaults.init must store the policy's font before anything touches this class; init itself
 * then triggers loading through STYLE_CONTEXT. Loading earlier freezes every style with whatever
 * defaults StyleDefaults held at that time. Each style has a null parent, so all of its attributes
 * are set explicitly rather than inherited.
 */
package evrilio.common.task;

import java.awt.Color;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import evrilio.common.Common;

/**
 * Utility class to store defined styles of contents.
 */
public class Styles {
	
	/**
	 * Lazy-loaded title style.
	 */
	public static final Style TITLE_STYLE;

	/**
	 * Lazy-loaded normal style.
	 */
	public static final Style NORMAL_STYLE;

	/**
	 * Lazy-loaded warning style.
	 */
	public static final Style WARNING_STYLE;

	/**
	 * Lazy-loaded error style.
	 */
	public static final Style ERROR_STYLE;

	/**
	 * Lazy-loaded end style.
	 */
	public static final Style END_STYLE;

	/**
	 * Lazy-loaded unanalyzed security coefficient style.
	 */
	public static final Style UNANALYZED_SECURITY_COEFFICIENT_STYLE;
	
	/**
	 * Lazy-loaded low security coefficient style.
	 */
	public static final Style LOW_SECURITY_COEFFICIENT_STYLE;
	
	/**
	 * Lazy-loaded high security coefficient style.
	 */
	public static final Style HIGH_SECURITY_COEFFICIENT_STYLE;
	
	/**
	 * Lazy-loaded loop style.
	 */
	public static final Style LOOP_STYLE;

	/**
	 * Lazy-loaded console style.
	 */
	public static final Style CONSOLE_STYLE;
	
	/**
	 * Style context for all styles of this class.
	 * 
	 * <p>All styles are defined as not inheriting any parent style.
	 * See {@link StyleContext#addStyle(String, Style) 
	 * StyleContext.addStyle(name, parent)}.</p>
	 */
	public static final StyleContext STYLE_CONTEXT = new StyleContext();
	
	/**
	 * Generates and registers required styles.
	 */
	static {
		// This log runs once, at class initialization, and records the values the styles are built
		// from, which shows whether init ran first. The block must stay below STYLE_CONTEXT's
		// declaration, because static initializers run in textual order.
		Common.getLogger().info("Building styles with default font name "
				+ StyleDefaults.getDefaultFontName() + " and default font size "
				+ StyleDefaults.getDefaultFontSize());
		// Main styles
		TITLE_STYLE = STYLE_CONTEXT.addStyle("title", null);
		StyleConstants.setFontFamily(TITLE_STYLE, StyleDefaults.getDefaultFontName());
		// The title is four points above the default size, so a default of 12 gives 16.
		StyleConstants.setFontSize(TITLE_STYLE, StyleDefaults.getDefaultFontSize() + 4);
		StyleConstants.setBold(TITLE_STYLE, true);
		StyleConstants.setItalic(TITLE_STYLE, false);
		// Title and, further down, the unanalyzed security coefficient style are the only
		// underlined styles; ConsoleText reads this flag from its style to decide whether to draw
		// a line.
		StyleConstants.setUnderline(TITLE_STYLE, true);
		StyleConstants.setForeground(TITLE_STYLE, Color.BLACK);
		// Normal, warning, error and end share the default family and size and differ only in bold
		// weight and color.
		NORMAL_STYLE = STYLE_CONTEXT.addStyle("normal", null);
		StyleConstants.setFontFamily(NORMAL_STYLE, StyleDefaults.getDefaultFontName());
		StyleConstants.setFontSize(NORMAL_STYLE, StyleDefaults.getDefaultFontSize());
		StyleConstants.setBold(NORMAL_STYLE, false);
		StyleConstants.setItalic(NORMAL_STYLE, false);
		StyleConstants.setUnderline(NORMAL_STYLE, false);
		StyleConstants.setForeground(NORMAL_STYLE, Color.BLACK);
		WARNING_STYLE = STYLE_CONTEXT.addStyle("warning", null);
		StyleConstants.setFontFamily(WARNING_STYLE, StyleDefaults.getDefaultFontName());
		StyleConstants.setFontSize(WARNING_STYLE, StyleDefaults.getDefaultFontSize());
		StyleConstants.setBold(WARNING_STYLE, false);
		StyleConstants.setItalic(WARNING_STYLE, false);
		StyleConstants.setUnderline(WARNING_STYLE, false);
		// Warning is the only one of these main styles given a custom RGB color rather than a
		// Color constant.
		StyleConstants.setForeground(WARNING_STYLE, new Color(236, 114, 0));
		ERROR_STYLE = STYLE_CONTEXT.addStyle("error", null);
		StyleConstants.setFontFamily(ERROR_STYLE, StyleDefaults.getDefaultFontName());
		StyleConstants.setFontSize(ERROR_STYLE, StyleDefaults.getDefaultFontSize());
		StyleConstants.setBold(ERROR_STYLE, true);
		StyleConstants.setItalic(ERROR_STYLE, false);
		StyleConstants.setUnderline(ERROR_STYLE, false);
		StyleConstants.setForeground(ERROR_STYLE, Color.RED);
		END_STYLE = STYLE_CONTEXT.addStyle("end", null);
		StyleConstants.setFontFamily(END_STYLE, StyleDefaults.getDefaultFontName());
		StyleConstants.setFontSize(END_STYLE, StyleDefaults.getDefaultFontSize());
		StyleConstants.setBold(END_STYLE, true);
		StyleConstants.setItalic(END_STYLE, false);
		StyleConstants.setUnderline(END_STYLE, false);
		StyleConstants.setForeground(END_STYLE, Color.GREEN.darker());
		// Security coefficient styles
		UNANALYZED_SECURITY_COEFFICIENT_STYLE = STYLE_CONTEXT.addStyle("unanalyzed_security_coefficient", null);
		// The unanalyzed style is the coefficient style set apart by its underline and dark gray
		// color.
		StyleConstants.setFontFamily(UNANALYZED_SECURITY_COEFFICIENT_STYLE, StyleDefaults.getDefaultFontName());
		StyleConstants.setFontSize(UNANALYZED_SECURITY_COEFFICIENT_STYLE, StyleDefaults.getDefaultFontSize());
		StyleConstants.setBold(UNANALYZED_SECURITY_COEFFICIENT_STYLE, true);
		StyleConstants.setItalic(UNANALYZED_SECURITY_COEFFICIENT_STYLE, false);
		StyleConstants.setUnderline(UNANALYZED_SECURITY_COEFFICIENT_STYLE, true);
		StyleConstants.setForeground(UNANALYZED_SECURITY_COEFFICIENT_STYLE, Color.DARK_GRAY);
		// Low and high coefficient styles differ only in color: low reuses the red of ERROR_STYLE,
		// while high uses a custom green distinct from END_STYLE's darker green.
		LOW_SECURITY_COEFFICIENT_STYLE = STYLE_CONTEXT.addStyle("low_security_coefficient", null);
		StyleConstants.setFontFamily(LOW_SECURITY_COEFFICIENT_STYLE, StyleDefaults.getDefaultFontName());
		StyleConstants.setFontSize(LOW_SECURITY_COEFFICIENT_STYLE, StyleDefaults.getDefaultFontSize());
		StyleConstants.setBold(LOW_SECURITY_COEFFICIENT_STYLE, true);
		StyleConstants.setItalic(LOW_SECURITY_COEFFICIENT_STYLE, false);
		StyleConstants.setUnderline(LOW_SECURITY_COEFFICIENT_STYLE, false);
		StyleConstants.setForeground(LOW_SECURITY_COEFFICIENT_STYLE, Color.RED);
		HIGH_SECURITY_COEFFICIENT_STYLE = STYLE_CONTEXT.addStyle("high_security_coefficient", null);
		StyleConstants.setFontFamily(HIGH_SECURITY_COEFFICIENT_STYLE, StyleDefaults.getDefaultFontName());
		StyleConstants.setFontSize(HIGH_SECURITY_COEFFICIENT_STYLE, StyleDefaults.getDefaultFontSize());
		StyleConstants.setBold(HIGH_SECURITY_COEFFICIENT_STYLE, true);
		StyleConstants.setItalic(HIGH_SECURITY_COEFFICIENT_STYLE, false);
		StyleConstants.setUnderline(HIGH_SECURITY_COEFFICIENT_STYLE, false);
		StyleConstants.setForeground(HIGH_SECURITY_COEFFICIENT_STYLE, new Color(0, 159, 0));
		// Loop style
		LOOP_STYLE = STYLE_CONTEXT.addStyle("loop", null);
		StyleConstants.setFontFamily(LOOP_STYLE, StyleDefaults.getDefaultFontName());
		// Loop text is one point larger than the default and is the only italic style.
		StyleConstants.setFontSize(LOOP_STYLE, StyleDefaults.getDefaultFontSize() + 1);
		StyleConstants.setBold(LOOP_STYLE, false);
		StyleConstants.setItalic(LOOP_STYLE, true);
		StyleConstants.setUnderline(LOOP_STYLE, false);
		StyleConstants.setForeground(LOOP_STYLE, Color.BLUE);
		// Console style
		CONSOLE_STYLE = STYLE_CONTEXT.addStyle("console", null);
		// Unlike every other style, the console family is a fixed name rather than the policy's
		// font, while its size still follows the default size.
		StyleConstants.setFontFamily(CONSOLE_STYLE, "Lucida Console");
		StyleConstants.setFontSize(CONSOLE_STYLE, StyleDefaults.getDefaultFontSize());
		StyleConstants.setBold(CONSOLE_STYLE, false);
		StyleConstants.setItalic(CONSOLE_STYLE, false);
		StyleConstants.setUnderline(CONSOLE_STYLE, false);
		StyleConstants.setForeground(CONSOLE_STYLE, Color.BLACK);
	}
	
	
	/**
	 * This private constructor keeps the class from being instantiated, since it holds only static
	 * members.
	 */
	private Styles() {}
	
}
