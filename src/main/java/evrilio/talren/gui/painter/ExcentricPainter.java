package evrilio.talren.gui.painter;

import java.awt.Graphics2D;

import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * A painter which is not bound to a paintable: it only knows how to paint itself.
 */
public interface ExcentricPainter {

	/**
	 * Draws itself from the state it holds and the given paint info, with no paintable to read
	 * from.
	 */
	void paint(Graphics2D g2d, PaintInfo paintInfo);

}
