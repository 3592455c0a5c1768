package evrilio.talren.gui.chart;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

import evrilio.common.Dimension2D;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;

/**
 * A rich text made of parts, each a text followed by an optional subscript, e.g. "P" with the
 * subscript "sol,ext". Used for the titles, axis names, key legends and tooltips of the charts.
 */
public class Script {

	/**
	 * Subscripts are drawn at this fraction of the font size.
	 */
	private static final float SUBSCRIPT_RATIO = 0.7f;

	/**
	 * Subscripts are lowered by this fraction of the font size.
	 */
	private static final double SUBSCRIPT_OFFSET_RATIO = 0.3;

	/** The texts of the parts */
	private final List2<String> texts;

	/** The subscripts of the parts, null where a part has none */
	private final List2<String> subscripts;

	/**
	 * A null text becomes an empty part. Texts and subscripts always have the same length, with at
	 * least one part.
	 */
	public Script(String text) {
		this.texts = new SmartList<>();
		this.subscripts = new SmartList<>();
		this.texts.add(text == null ? "" : text);
		this.subscripts.add(null);
	}

	private Script(List2<String> texts, List2<String> subscripts) {
		this.texts = texts;
		this.subscripts = subscripts;
	}

	/**
	 * Sets the subscript of the last part.
	 * @return this script, for chaining
	 */
	public Script setSubscript(String subscript) {
		// Only the last part changes. The list is never empty, so the index is never negative.
		this.subscripts.set(this.subscripts.size() - 1, subscript);
		return this;
	}

	/**
	 * Appends the parts of another script to this one.
	 * @return this script, for chaining
	 */
	public Script append(Script script) {
		// Both lists grow together so that the indexes stay aligned. The strings are shared, not
		// the lists.
		this.texts.addAll(script.texts);
		this.subscripts.addAll(script.subscripts);
		return this;
	}

	/**
	 * @return a copy of this script, which can be appended to without changing this one
	 */
	public Script cloneScript() {
		return new Script(new SmartList<>(this.texts), new SmartList<>(this.subscripts));
	}

	/**
	 * True when every text and subscript is empty; a null subscript counts as empty.
	 */
	public boolean isEmpty() {
		for (int i = 0; i < this.texts.size(); i++) {
			if (!this.texts.get(i).isEmpty() || (this.subscripts.get(i) != null && !this.subscripts.get(i).isEmpty())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Measures the script with the current font of the graphics.
	 */
	public Dimension2D getDimensions(Graphics2D g2d) {
		Font font = g2d.getFont();
		// E.g. a 10-point font gives 7-point subscripts.
		Font subscriptFont = font.deriveFont(font.getSize2D() * SUBSCRIPT_RATIO);
		FontRenderContext fontRenderContext = g2d.getFontRenderContext();
		double width = 0;
		double height = 0;
		for (int i = 0; i < this.texts.size(); i++) {
			Dimension2D textDimensions = Tools.getStringBounds(this.texts.get(i), font, fontRenderContext);
			width += textDimensions.getWidth();
			// Height is that of the tallest main text only. Subscripts widen the script but add no
			// height, even though they are drawn lower.
			height = Math.max(height, textDimensions.getHeight());
			String subscript = this.subscripts.get(i);
			if (subscript != null && !subscript.isEmpty()) {
				width += Tools.getStringWidth(subscript, subscriptFont, fontRenderContext);
			}
		}
		return new Dimension2D(width, height);
	}

	/**
	 * Paints the script with the current font of the graphics, starting at (x, y) on the base line.
	 */
	public void paint(Graphics2D g2d, double x, double y) {
		Font font = g2d.getFont();
		Font subscriptFont = font.deriveFont(font.getSize2D() * SUBSCRIPT_RATIO);
		FontRenderContext fontRenderContext = g2d.getFontRenderContext();
		double currentX = x;
		for (int i = 0; i < this.texts.size(); i++) {
			String text = this.texts.get(i);
			g2d.drawString(text, (float) currentX, (float) y);
			currentX += Tools.getStringWidth(text, font, fontRenderContext);
			String subscript = this.subscripts.get(i);
			if (subscript != null && !subscript.isEmpty()) {
				g2d.setFont(subscriptFont);
				// Lowered by 0.3 of the main font size, 3 pixels for a 10-point font, since screen
				// y grows downward.
				g2d.drawString(subscript, (float) currentX, (float) (y + font.getSize2D() * SUBSCRIPT_OFFSET_RATIO));
				currentX += Tools.getStringWidth(subscript, subscriptFont, fontRenderContext);
				// The main font is restored after each subscript, so the next text and the caller
				// keep it.
				g2d.setFont(font);
			}
		}
	}

	/**
	 * @return the plain text of the script, subscripts written right after their text
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < this.texts.size(); i++) {
			builder.append(this.texts.get(i));
			// Subscripts are joined to their text with no separator, e.g. "P" and "sol,ext" give
			// "Psol,ext".
			if (this.subscripts.get(i) != null) {
				builder.append(this.subscripts.get(i));
			}
		}
		return builder.toString();
	}
}
