package evrilio.talren.gui.print.page;

import java.awt.Graphics2D;
import java.awt.print.Printable;

import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.Report;
import evrilio.talren.gui.print.StringDrawingMethod;
import evrilio.talren.gui.print.block.Block;

/**
 * 
 * <p>Interface de base d'une page qui a une source, peut etre imprimee et liee à un rapport</p>
 *
 */
public interface Page extends java.awt.print.Printable {
	/** Total page width in pixels for LANDSCAPE Orientation */
	public final static int TOTAL_WIDTH_LANDSCAPE = PrintConstants.fromCmToDpi(29.7);
	/** Total page height in pixels for LANDSCAPE Orientation */
	public final static int TOTAL_HEIGHT_LANDSCAPE = PrintConstants.fromCmToDpi(21);
	/** Total page width in pixels for PORTRAIT Orientation */
	public final static int TOTAL_WIDTH_PORTRAIT = PrintConstants.fromCmToDpi(21);
	/** Total page height in pixels for PORTRAIT Orientation */
	public final static int TOTAL_HEIGHT_PORTRAIT = PrintConstants.fromCmToDpi(29.7);
	/** Font Height per line */
	public final static int HEIGHT_PER_LINE = 15;
	/** Total height of all lines */
	public final static int HEIGHT_ALL_LINES_PORTRAIT = 945;
	/**
	 * Usable line height for a landscape page, used to decide when a data block must move to a new
	 * page.
	 */
	public final static int HEIGHT_ALL_LINES_LANDSCAPE = 620;
	/**
	 * Height reserved for the title at the top of every data page.
	 */
	public final static int TITLE_HEIGHT = 42;
	
	/** Source of the page: every Page is linked to an Printable */
	public evrilio.talren.gui.print.Printable<?> getPrintable();

	/**
	 * Draws the page's blocks in list order, so later ones end up on top.
	 */
	public void draw(Graphics2D g2d, StringDrawingMethod stringDrawingMethod);
	public void drawContent(Graphics2D g2d, int x, int y, boolean orientationChanged, StringDrawingMethod stringDrawingMethod);
	
	public void setReport(Report report);
	/**
	 * Returns the block under the point, or null if there is none.
	 */
	public Block getBlockAt(int x, int y);
	public int getOrientation();
}
