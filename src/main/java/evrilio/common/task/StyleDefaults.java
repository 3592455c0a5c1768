package evrilio.common.task;

import java.awt.Font;

import evrilio.common.Common;

/**
 * Utility class to supply information about the default style.
 */
public class StyleDefaults {

	/**
	 * These values stay empty until init runs, so Styles must not be loaded before then.
	 */
	private static String defaultFontName = "";
	
	private static int defaultFontSize = 0;
	
	private StyleDefaults() {}
	
	
	/**
	 * Initializes the default style characteristics
	 * from the given font policy, then builds the styles.
	 * 
	 * @param fontPolicy the font policy to consider to initialize
	 * the style defaults
	 */
	public static void init(FontPolicy fontPolicy) {
		Font defaultFont = fontPolicy.getDefaultFont();
		// The default font must not be null here.
		Common.getLogger().info("Initialization of the default font with " + defaultFont.toString());
		defaultFontName = defaultFont.getFontName();
		defaultFontSize = defaultFont.getSize();
		// Touching Styles triggers its static initialiser, which builds all styles from the values
		// just set, so this must come after them.
		Styles.STYLE_CONTEXT.toString()/*Force loading*/;
	}

	
	/**
	 * @return the default font name
	 */
	public static String getDefaultFontName() {
		return defaultFontName;
	}

	
	/**
	 * @return the default font size
	 */
	public static int getDefaultFontSize() {
		return defaultFontSize;
	}
	
}
