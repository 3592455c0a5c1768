package evrilio.talren.gui.print;

import java.awt.Font;

/**
 * Constants of the printed pages: their resolution and the fonts of their blocks.
 * <p>
 * A page is laid out in units of 1/{@value #DPI} inch, so an A4 landscape page is
 * {@code fromCmToDpi(29.7)} by {@code fromCmToDpi(21)} units.
 */
public final class PrintConstants
{
	/**
	 * Page units per inch.
	 */
	public static final int DPI = 100;
	
	/**
	 * Points (1/72 inch, the unit of PDF and of java.awt.print) per page unit.
	 */
	public static final double POINTS_PER_UNIT = 72.0 / DPI;
	
	public static final Font ARIAL_PLAIN_7 = new Font("Arial", Font.PLAIN, 7);
	public static final Font ARIAL_PLAIN_10 = new Font("Arial", Font.PLAIN, 10);
	public static final Font ARIAL_BOLD_10 = new Font("Arial", Font.BOLD, 10);
	
	private PrintConstants()
	{
	}
	
	/**
	 * Converts a length in centimetres into page units, rounded down: 29.7 cm gives 1169.
	 *
	 * @param cm a length in centimetres
	 * @return the same length in page units
	 */
	public static int fromCmToDpi(final double cm)
	{
		// The cast truncates toward zero: 21 cm gives 826.77, so 826. A negative length rounds up:
		// -1 cm gives -39.
		return (int) (cm / 2.54 * DPI);
	}
}
