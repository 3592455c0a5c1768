/*
 * Displays a styled string as a content item and wraps it to lines at most MAX_TEXT_WIDTH pixels
 * wide. Lines break only at spaces or at hyphens between letters or digits. AnalysisResult
 * measures the text with a font built from the Style and splits it. getDimensions computes the
 * size once and caches it. paint analyses the text again on each call using the graphics' own
 * render context. Subclasses can change the displayed string by overriding getTotalText.
 */
package evrilio.common.task;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import evrilio.common.Dimension2D;
import evrilio.common.List2;
import evrilio.common.SmartList;

/**
 * @brief Can be used to display a text in a {@link Whiteboard}
 */
public class Text implements Content {
	
	/**
	 * @brief The text's content
	 */
	protected final String text;
	
	/**
	 * @brief The style used for displaying
	 */
	protected final Style style;
	
	/**
	 * Cached whole-text size, null until the first getDimensions call; afterwards it keeps the
	 * value computed with the first render context passed in.
	 */
	private Dimension dimensions;
	/**
	 * Guards the lazy computation so concurrent callers compute the size once and all see the same
	 * object.
	 */
	private final Object lockObject;
	
	/**
	 * Wrapping width in pixels used by the default AnalysisResult constructor.
	 */
	private static final int MAX_TEXT_WIDTH = 510;
	
	/**
	 * @brief Constructor
	 * 
	 * @param text the text's content
	 * @param style the style used for displaying
	 */
	public Text(final String text, final Style style) {
		this.text = text;
		this.style = style;
		this.dimensions = null;
		this.lockObject = new Object();
	}
	
	/**
	 * @brief Returns the text's content
	 * @return the text's content
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * @brief Returns the style used for displaying
	 * @return the style used for displaying
	 */
	public Style getStyle() {
		return style;
	}
	
	@Override
	public Dimension getDimensions(final FontRenderContext fontRenderContext) {
		synchronized (lockObject) {
			if (dimensions == null) {
				final Dimension2D dim = new AnalysisResult(getTotalText(), style, fontRenderContext).getTotalDimensions();
				// Both sides are rounded up, so for example 120.3 x 14.2 becomes 121 x 15.
				dimensions = new Dimension((int)Math.ceil(dim.getWidth()), (int)Math.ceil(dim.getHeight()));
			}
			return dimensions;
		}
	}
	
	/**
	 * Both measuring and painting go through this method rather than the field, so an override
	 * changes both.
	 */
	protected String getTotalText() {
		return getText();
	}
	
	@Override
	public void paint(final Graphics2D g2d, final Point cursor) {
		getEquivalentFont(style);
		g2d.setFont(getEquivalentFont(style));
		g2d.setColor(StyleConstants.getForeground(style));
		g2d.setStroke(new BasicStroke());
		final AnalysisResult analysisResult = new AnalysisResult(getTotalText(), style, g2d.getFontRenderContext());
		if (analysisResult.isSimpleFragment()) {
			// The baseline is placed one text height below the cursor, offset by half a pixel; the
			// underline lies 3.5 px below the baseline and spans the full width.
			g2d.drawString(analysisResult.getSimpleFragment(), cursor.x + 0.5F, cursor.y + (float)(analysisResult.getTotalDimensions().getHeight()) + 0.5F);
			if (StyleConstants.isUnderline(style)) {
				g2d.draw(new Line2D.Double(cursor.x, cursor.y + analysisResult.getTotalDimensions().getHeight() + 3.5, cursor.x + analysisResult.getTotalDimensions().getWidth(), cursor.y + analysisResult.getTotalDimensions().getHeight() + 3.5));
			}
		}
		else {
			double offsetY = 0;
			for (int i = 0; i < analysisResult.getFragmentCount(); ++i) {
				g2d.drawString(analysisResult.getFragment(i), cursor.x + 0.5F, cursor.y + (float)(analysisResult.getDimensions(i).getHeight()) + 0.5F + (float)offsetY);
				if (StyleConstants.isUnderline(style)) {
					g2d.draw(new Line2D.Double(cursor.x, cursor.y + analysisResult.getDimensions(i).getHeight() + 3.5 + offsetY, cursor.x + analysisResult.getTotalDimensions().getWidth(), cursor.y + analysisResult.getDimensions(i).getHeight() + 3.5 + offsetY));
				}
				offsetY += analysisResult.getDimensions(i).getHeight() + 9;
			}
		}
	}
	
	/**
	 * Maps the style's bold and italic flags to an AWT font style and takes the family and size
	 * from the style.
	 */
	protected static Font getEquivalentFont(final Style s) {
		final int fontStyle;
		if (StyleConstants.isBold(s)) {
			if (StyleConstants.isItalic(s)) {
				fontStyle = Font.BOLD | Font.ITALIC;
			}
			else {
				fontStyle = Font.BOLD;
			}
		}
		else {
			if (StyleConstants.isItalic(s)) {
				fontStyle = Font.ITALIC;
			}
			else {
				fontStyle = Font.PLAIN;
			}
		}
		return new Font(StyleConstants.getFontFamily(s), fontStyle, StyleConstants.getFontSize(s));
	}
	/**
	 * Returns ascending break candidates: every space, every hyphen with a letter or digit on both
	 * sides, and finally the string length as an end sentinel. For example "ab cd-ef" gives [2, 5,
	 * 8].
	 */
	private static int[] getPotentialCutIndices(final String trimmedString) {
		final List2<Integer> list = new SmartList<Integer>();
		int index = -1;
		do {
			index = trimmedString.indexOf(" ", index + 1);
			if (index > -1) {
				list.add(index);
			}
		} while (index > -1);
		for (int i = 1; i < trimmedString.length() - 1; ++i) {
			if (trimmedString.charAt(i) == '-' && Character.isLetterOrDigit(trimmedString.charAt(i - 1)) && Character.isLetterOrDigit(trimmedString.charAt(i + 1))) {
				list.add(i);
			}
		}
		list.add(trimmedString.length());
		Collections.sort(list);
		final int[] array = new int[list.size()];
		for (int i = 0; i < array.length; ++i) {
			array[i] = list.get(i);
		}
		return array;
	}
	
	/**
	 * @brief Splits a text into fragments fitting a width limit
	 */
	protected static class AnalysisResult {
		
		/**
		 * Wrapped lines in order, with a parallel array of their measured sizes. The total is the
		 * widest line by the sum of line heights, plus 9 px for each gap between lines.
		 */
		private final String[] fragments;
		private final Dimension2D[] dimensions;
		private final Dimension2D totalDimensions;
		
		protected AnalysisResult(final String text, final Style style, final FontRenderContext fontRenderContext) {
			this(text, MAX_TEXT_WIDTH, style, fontRenderContext);
		}
		
		/**
		 * When the whole string fits within the limit, it becomes a single fragment and no break
		 * search happens.
		 */
		protected AnalysisResult(final String text, final double limit, final Style style, final FontRenderContext fontRenderContext) {
			String str = text;
			
			final Font equivalentFont = Text.getEquivalentFont(style);
			final Rectangle2D totalBounds = equivalentFont.getStringBounds(str, fontRenderContext);
			if (totalBounds.getWidth() <= limit) {
				fragments = new String[] {str};
				final Dimension2D d = new Dimension2D(totalBounds.getWidth(), totalBounds.getHeight());
				dimensions = new Dimension2D[] { d };
				totalDimensions = d;
				return;
			}
			
			// Greedy wrapping: prefixes ending at successive candidates are tried, starting from
			// the second candidate. When one is too wide, the line ends at the previous candidate;
			// a hyphen is kept on the line, a space is dropped. The rest, after that character, is
			// re-indexed and wrapped again. With "aaa bbb ccc", where only "aaa bbb" fits, the
			// candidates are [3, 7, 11]. Index 2 overflows, so the lines are "aaa bbb" and "ccc".
			int[] cutIndices = Text.getPotentialCutIndices(str);
			final List2<String> frags = new SmartList<String>();
			fragmentLoop:
			while (! str.isEmpty()) {
				int index = 1;
				for (; index < cutIndices.length; ++index) {
					// The sentinel position lies past the end, so it is treated as a space, and
					// the prefix becomes the whole remaining string.
					final char c = cutIndices[index] >= str.length() ? ' ' : str.charAt(cutIndices[index]);
					final String subText = str.substring(0, c == '-' ? cutIndices[index] + 1 : cutIndices[index]);
					final Rectangle2D bounds = equivalentFont.getStringBounds(subText, fontRenderContext);
					if (bounds.getWidth() > limit) {
						final char c2 = str.charAt(cutIndices[index - 1]);
						final String subText2 = str.substring(0, c2 == '-' ? cutIndices[index - 1] + 1 : cutIndices[index - 1]);
						frags.add(subText2);
						str = str.substring(cutIndices[index - 1] + 1);
						cutIndices = Text.getPotentialCutIndices(str);
						continue fragmentLoop;
					}
				}
				// Every prefix fit, or there was only the sentinel to try (no break point), so the
				// remainder becomes the last line even if it is wider than the limit.
				if (index == cutIndices.length) {
					frags.add(str);
					str = "";
				}
			}
			
			fragments = new String[frags.size()];
			dimensions = new Dimension2D[fragments.length];
			totalDimensions = new Dimension2D();
			for (int i = 0; i < fragments.length; ++i) {
				fragments[i] = frags.get(i);
				final Rectangle2D bounds = equivalentFont.getStringBounds(fragments[i], fontRenderContext);
				this.dimensions[i] = new Dimension2D(bounds.getWidth(), bounds.getHeight());
				if (this.dimensions[i].getWidth() > this.totalDimensions.getWidth()) {
					this.totalDimensions.setSize(this.dimensions[i].getWidth(), this.totalDimensions.getHeight());
				}
				// Heights add up line by line, with a 9 px gap between lines but none before the
				// first.
				this.totalDimensions.setSize(this.totalDimensions.getWidth(), this.totalDimensions.getHeight() + this.dimensions[i].getHeight());
				if (i > 0) {
					this.totalDimensions.setSize(this.totalDimensions.getWidth(), this.totalDimensions.getHeight() + 9);
				}
			}
		}
		
		/**
		 * A single fragment means the text was not wrapped; paint picks the single-line path in
		 * that case.
		 */
		protected boolean isSimpleFragment() {
			return fragments.length == 1;
		}
		
		protected String getSimpleFragment() {
			return fragments[0];
		}
		
		/**
		 * @brief Returns the dimensions of the simple fragment
		 * 
		 * This method should only be used if {@link #isSimpleFragment()}
		 * returns `true`.
		 * 
		 * @return the dimensions of the simple fragment
		 */
		protected Dimension2D getSimpleFragmentDimensions() {
			return dimensions[0];
		}
		
		protected int getFragmentCount() {
			return fragments.length;
		}
		
		protected String getFragment(final int index) {
			return fragments[index];
		}
		
		protected String[] getFragments() {
			return fragments;
		}
		
		protected Dimension2D getDimensions(final int index) {
			return dimensions[index];
		}
		
		protected Dimension2D[] getDimensions() {
			return dimensions;
		}
		
		/**
		 * @brief Returns the total dimensions of the text fragments
		 * @return the total dimensions of the text fragments
		 */
		protected Dimension2D getTotalDimensions() {
			return totalDimensions;
		}
		
	}
	
}
