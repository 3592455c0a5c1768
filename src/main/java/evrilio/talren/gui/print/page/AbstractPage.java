package evrilio.talren.gui.print.page;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;

import evrilio.common.Resource;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.Report;
import evrilio.talren.gui.print.StringDrawingMethod;

/**
 * Base of the pages: the printable the page comes from, the report it is linked to, and the
 * printing of the page onto a device in points (a PDF page, a printer), the subclasses giving
 * their blocks, their orientation and their drawing in page units.
 */
public abstract class AbstractPage implements Page
{
	/**
	 * Blank margin left on each side of the sheet, in page units.
	 */
	private static final int MARGIN = 45;
	
	/** Width in which the blocks of a landscape page are laid out, in page units. */
	public static final int PRINTABLE_WIDTH_LANDSCAPE = TOTAL_WIDTH_LANDSCAPE - 2 * MARGIN;
	/** Height in which the blocks of a landscape page are laid out, in page units. */
	public static final int PRINTABLE_HEIGHT_LANDSCAPE = TOTAL_HEIGHT_LANDSCAPE - 2 * MARGIN;
	/** Width in which the blocks of a portrait page are laid out, in page units. */
	public static final int PRINTABLE_WIDTH_PORTRAIT = TOTAL_WIDTH_PORTRAIT - 2 * MARGIN;
	/** Height in which the blocks of a portrait page are laid out, in page units. */
	public static final int PRINTABLE_HEIGHT_PORTRAIT = TOTAL_HEIGHT_PORTRAIT - 2 * MARGIN;
	
	/**
	 * Distance from the bottom of the sheet to the baseline of the page number, in page units.
	 */
	private static final int PAGE_NUMBER_BOTTOM_OFFSET = 20;
	
	private final Printable<?> printable;
	private Report report;
	
	protected AbstractPage(final Printable<?> printable)
	{
		this.printable = printable;
	}
	
	@Override
	public Printable<?> getPrintable()
	{
		return printable;
	}
	
	@Override
	public void setReport(final Report report)
	{
		this.report = report;
	}
	
	/**
	 * Prints the page onto a device whose unit is the point (1/72 inch), as PDF pages and printers
	 * are: the blocks are scaled from page units to points and the page number "- Page x/y -" is
	 * written at the bottom of the sheet.
	 * <p>
	 * The device is taken to be turned as a landscape sheet, unless orientationChanged tells that
	 * it has already been turned to the orientation of the page: a portrait page printed onto a
	 * landscape device is then turned a quarter turn clockwise, so that it stands upright once the
	 * sheet is turned back, as the print wizard does with every PDF page.
	 *
	 * @param g2d the device
	 * @param x the index of the page in its report, from 0
	 * @param y the number of pages of the report
	 * @param orientationChanged true when the device already has the page's orientation
	 * @param stringDrawingMethod how the strings are drawn
	 */
	@Override
	public void drawContent(final Graphics2D g2d, final int x, final int y, final boolean orientationChanged,
			final StringDrawingMethod stringDrawingMethod)
	{
		// The caller's transform, font and colour are saved, so the device is handed back
		// unchanged at the end.
		final AffineTransform previousTransform = g2d.getTransform();
		final Font previousFont = g2d.getFont();
		final Color previousColor = g2d.getColor();
		
		final boolean portrait = getOrientation() == PageFormat.PORTRAIT;
		
		if (portrait && !orientationChanged)
		{
			// The portrait sheet's top left corner goes to the device's top right corner, and its
			// left side along the device's top side.
			g2d.translate(TOTAL_HEIGHT_PORTRAIT * PrintConstants.POINTS_PER_UNIT, 0);
			// Each point is scaled, then rotated ((x, y) to (-y, x)), then translated. The page's
			// bottom left corner (0, TOTAL_HEIGHT_PORTRAIT) thus goes to (-H·ppu, 0) and then to
			// the device origin, so the whole page stays in view.
			g2d.rotate(Math.PI / 2);
		}
		
		// Set last, so the scale applies to page units first and everything below is drawn in page
		// units.
		g2d.scale(PrintConstants.POINTS_PER_UNIT, PrintConstants.POINTS_PER_UNIT);
		g2d.setColor(Color.BLACK);
		
		draw(g2d, stringDrawingMethod);
		
		// numéro de page
		g2d.setColor(Color.BLACK);
		g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
		// x counts from 0, so the first of three pages reads "1/3".
		final String pageNumber = "- " + Resource.getLabel("page") + " " + (x + 1) + "/" + y + " -";
		// Measured as the blocks measure their text: the outline bounds divided by 1.43.
		final double width = new NewAdaptiveFontShape(pageNumber, 0, 0, NewAnchorLocation.BOTTOM_LEFT_CENTERED,
				g2d.getFont()).getBounds(g2d).getWidth() / 1.43;
		// Centred on the sheet: a text 60 units wide on a sheet 800 units wide starts at 400 - 30
		// = 370. The baseline sits PAGE_NUMBER_BOTTOM_OFFSET above the bottom edge.
		final NewAdaptiveFontShape centeredFontShape = new NewAdaptiveFontShape(pageNumber,
				(portrait ? TOTAL_WIDTH_PORTRAIT : TOTAL_WIDTH_LANDSCAPE) / 2.0 - width / 2,
				(portrait ? TOTAL_HEIGHT_PORTRAIT : TOTAL_HEIGHT_LANDSCAPE) - PAGE_NUMBER_BOTTOM_OFFSET,
				NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
		
		// The outline is prepared with the same 1.43 factor used to measure it, so the centring
		// holds. The restore undoes the preparation before the final restore.
		if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING)
		{
			centeredFontShape.prepareGraphics2D(g2d, 1.43);
			centeredFontShape.fill(g2d);
			centeredFontShape.restoreGraphics2D(g2d);
		}
		else
		{
			// Text drawing uses the font and origin the shape computed, so both methods put the
			// number in the same place.
			g2d.setFont(centeredFontShape.getResultingFont());
			g2d.drawString(centeredFontShape.getString(), centeredFontShape.getResultingOriginX(),
					centeredFontShape.getResultingOriginY());
		}
		
		// Restored in the same order as saved, which also undoes the rotation and the scale.
		g2d.setTransform(previousTransform);
		g2d.setFont(previousFont);
		g2d.setColor(previousColor);
	}
	
	/**
	 * Prints the page as the single page of a print job: index 0 is this page, any other index
	 * does not exist. The graphics of a print job is already turned to the page format's
	 * orientation.
	 */
	@Override
	public int print(final Graphics graphics, final PageFormat pageFormat, final int pageIndex)
	{
		// Any index but 0 reports that no page exists, which ends the print job after one page.
		if (pageIndex != 0)
		{
			return NO_SUCH_PAGE;
		}
		
		// Index 0 of 1 prints "1/1". Every format except LANDSCAPE counts as already turned, and
		// print jobs always write text with native fonts whatever the configuration says.
		drawContent((Graphics2D) graphics, 0, 1, pageFormat.getOrientation() != PageFormat.LANDSCAPE,
				StringDrawingMethod.NATIVE_FONT);
		
		return PAGE_EXISTS;
	}
}
