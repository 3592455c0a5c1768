/*
 * Renders a text in the console style onto a Graphics2D, drawing either one fragment or several
 * fragments stacked downward, with an optional underline under each line. The measured size is
 * computed once under a lock and cached, so paint re-analyzes the text on every call while
 * getDimensions does so only on its first call.
 */
package evrilio.common.task;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;

import javax.swing.text.StyleConstants;

import evrilio.common.Dimension2D;

public class ConsoleText extends Text {
	
	/**
	 * The dimensions of this text (saved).
	 */
	private Dimension dimensions = null;
	
	/**
	 * Lock object to support multi-threading.
	 */
	private final Object lockObject = new Object();
	
	
	public ConsoleText(String text) {
		super(text, Styles.CONSOLE_STYLE);
	}
	
	
    /**
     * {@inheritDoc}
     */
	@Override
	public void paint(Graphics2D g2d, Point cursor) {
		g2d.setFont(getEquivalentFont(super.style));
		g2d.setColor(StyleConstants.getForeground(super.style));
		g2d.setStroke(new BasicStroke());
		AnalysisResult analysisResult = new AnalysisResult(getTotalText(), super.style, g2d.getFontRenderContext());
		if (analysisResult.isSimpleFragment()) {
			// The baseline sits at the text height plus .5 minus 6 below the cursor, so for a
			// height of 14 and a cursor y of 10 the string is drawn at y 18.5.
			g2d.drawString(analysisResult.getSimpleFragment(), cursor.x + .5f, cursor.y + (float) analysisResult.getTotalDimensions().getHeight() + .5f - 6);
			if (StyleConstants.isUnderline(super.style))
				g2d.draw(new Line2D.Double(cursor.x, cursor.y + analysisResult.getTotalDimensions().getHeight() + 3.5 - 6,
						cursor.x + analysisResult.getTotalDimensions().getWidth(), cursor.y + analysisResult.getTotalDimensions().getHeight() + 3.5 - 6));
		} else {
			double offsetY = 0;
			for(int i=0; i<analysisResult.getFragmentCount(); ++i) {
				g2d.drawString(analysisResult.getFragment(i), cursor.x + .5f, cursor.y + (float) analysisResult.getDimensions(i).getHeight() + .5f + (float) offsetY - 6);
				if (StyleConstants.isUnderline(super.style))
					g2d.draw(new Line2D.Double(cursor.x, cursor.y + analysisResult.getDimensions(i).getHeight() + 3.5 + offsetY - 6,
							cursor.x + analysisResult.getTotalDimensions().getWidth(), cursor.y + analysisResult.getDimensions(i).getHeight() + 3.5 + offsetY - 6));
				// Each following fragment starts 9 pixels below the previous fragment's height, so
				// two lines of height 14 are drawn at offsets 0 and 23.
				offsetY += analysisResult.getDimensions(i).getHeight() + 9;
			}
		}
	}
	
	
    /**
     * {@inheritDoc}
     */
	@Override
	public Dimension getDimensions(FontRenderContext fontRenderContext) {
		synchronized (lockObject) {
			if (dimensions == null) {
				Dimension2D dim = new AnalysisResult(getTotalText(), super.style, fontRenderContext).getTotalDimensions();
				// The size is cached from the first context passed, and later contexts are
				// ignored; a measured 101.2 by 30.4 gives 122 by 23.
				dimensions = new Dimension((int) Math.ceil(dim.getWidth()) + 20, ((int) Math.ceil(dim.getHeight())) - 8);
			}
			return dimensions;
		}
	}

}
