package evrilio.talren.gui.print;

/**
 * How the blocks of a printed page draw their strings.
 */
public enum StringDrawingMethod
{
	/**
	 * The strings are drawn with Graphics2D.drawString, so the output device writes them with its
	 * own fonts (text stays text, as in a PDF with embedded fonts).
	 */
	NATIVE_FONT,
	/**
	 * The strings are turned into glyph outlines that are filled as shapes, so they look the same
	 * whatever fonts the output device has.
	 */
	GLYPH_DRAWING
}
