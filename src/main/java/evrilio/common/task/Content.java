package evrilio.common.task;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;

/**
 * An element that can be measured and painted at a cursor position in the task console.
 */
public interface Content {
	
	/**
	 * Painting indication for any implementation of this method:
	 * the font, color and stroke should be set by the best suiting 
	 * values before any painting takes place (style font, style color
	 * and new basic stroke).
     * 
	 * @param g2d the 2D graphics on which to draw the content
	 * @param cursor the cursor position at beginning
	 */
	void paint(Graphics2D g2d, Point cursor);
	
	
	/**
	 * Note: a caching policy should be adopted when the resulting 
	 * dimensions can be changed for static elements.
	 * 
	 * @param fontRenderContext the font render context to use if needed; 
	 * see indications for 
	 * {@link Graphics2D#getFontRenderContext() Graphics2D.getFontRenderContext}
	 * @return the dimensions of this content
	 */
	Dimension getDimensions(FontRenderContext fontRenderContext);
	
}
