/*
 * Copies a table model into a grid of printable cells and draws it as a ruled table, with an
 * optional bold, underlined title, a grey header row and body rows of fixed height. The
 * constructor fills table, with header strings in row 0 and model rows below it as text or
 * drawable objects (colours, patterns, images, iconed values). drawBlock works out the column
 * widths from the current font the first time it runs and the header height when first needed. It
 * then paints the fills, text, row lines, border and separator outlines, and finally undoes its
 * translation and resets the font. getHeight and getWidth report the size for layout, and the
 * static truncateTableBlocks overloads split a long model into several blocks titled with a
 * "(k/n)" suffix.
 */
package evrilio.talren.gui.print.block;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.Pattern;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.StringDrawingMethod;
import evrilio.talren.gui.tablemodel.IconedInteger;
import evrilio.talren.gui.tablemodel.IconedPercentage;

public class TableBlock extends AbstractBlock {

	/**
	 * Row 0 holds the header strings and row i holds model row i-1. Null model values become "",
	 * so every cell is a String or one of the drawable types handled in drawBlock.
	 */
	protected final Object[][] table;

	/**
	 * Pixel width of each column. It is null until calculateWidths runs, and drawBlock computes it
	 * only once, so later font changes do not resize the columns.
	 */
	protected int[] columnWidths;

	/**
	 * Sum of columnWidths. It stays 0 until the first draw, so getWidth called before then reports
	 * only the left offset.
	 */
	protected int totalWidth;

	/**
	 * Either 15 or 30; 0 means it has not been computed yet, and both getHeight and drawBlock
	 * compute it lazily.
	 */
	protected int headerHeight;

	/**
	 * Suffix appended to the title at draw time, such as " (2/3)" from truncateTableBlocks; null
	 * draws the plain name.
	 */
	protected String additionalRank;

	/**
	 * When true, a white rectangle covering the block is filled first, hiding whatever was painted
	 * beneath it.
	 */
	protected final boolean opaque;

	/**
	 * When true, body text in the last column is anchored 2 px from the column's left edge instead
	 * of being centred; header text is still centred.
	 */
	private boolean lastColumnLeftAligned;

	/**
	 * Height of each body row, and the vertical offset of the second line of a split header.
	 */
	protected static final int H_Y = 15;

	protected static final int DECALAGE_GAUCHE_TABLEAU = 5;

	/**
	 * Thicker stroke used for the header's top and bottom lines, the header part of the right
	 * border and the separator outlines.
	 */
	protected static final BasicStroke DEFAULT_TITLE_LINE_WIDTH = new BasicStroke(1.4f);

	/**
	 * Fill for the header row and also for the full height of the first column.
	 */
	public static final Color HEADER_COLOR = new Color(224, 224, 224);

	public TableBlock(String nom, DirectTableModel tableModel) {
		this(nom, tableModel, false);
	}

	public TableBlock(String nom, DirectTableModel tableModel, boolean opaque) {
		this(nom, tableModel, new NullHeaderReplacer(), opaque);
	}

	public TableBlock(String nom, DirectTableModel tableModel, HeaderReplacer headerReplacer) {
		this(nom, tableModel, headerReplacer, false);
	}

	/**
	 * Takes a snapshot of the model, so later changes to the model do not show in this block. A
	 * header is the pretty-printed replacement when headerReplacer returns non-null, otherwise the
	 * pretty-printed model column name, and "" when that name is null.
	 */
	public TableBlock(String nom, DirectTableModel tableModel, HeaderReplacer headerReplacer, boolean opaque) {
		super(nom);
		this.opaque = opaque;
		lastColumnLeftAligned = false;
		// One extra row at index 0 for the headers.
		table = new Object[tableModel.getRowCount() + 1][];
		String[] headers = new String[tableModel.getColumnCount()];
		for (int i = 0; i < headers.length; i++) {
			String header = headerReplacer.getReplacementStringFor(tableModel.getColumnName(i));
			if (header == null) {
				String string = tableModel.getColumnName(i);
				if (string == null)
					headers[i] = "";
				else
					headers[i] = Tools.convertToPretty(string);
			} else
				headers[i] = Tools.convertToPretty(header);
		}
		table[0] = headers;

		for (int i = 1; i < table.length; i++) {
			table[i] = new Object[tableModel.getColumnCount()];
			for (int j = 0; j < table[i].length; j++) {
				table[i][j] = tableModel.getValueAt(i - 1, j);
				if (table[i][j] == null) {
					table[i][j] = "";
				} else if (table[i][j] instanceof String) {
					// Only these two exact strings are swapped for the result of Image.getImage;
					// every other string stays as text.
					if (((String) table[i][j]).equals("activation_icon.png"))
						table[i][j] = Image.getImage((String) table[i][j]);
					else if (((String) table[i][j]).equals("delete_cross_icon.png"))
						table[i][j] = Image.getImage((String) table[i][j]);
				}

				// The chain is exclusive, so Integers become plain decimal strings without
				// convertToPretty. Doubles go through the column's formatter, and NaN prints as
				// "-".
				if (table[i][j] instanceof Integer)
					table[i][j] = "" + ((Integer) table[i][j]).intValue();
				else if (table[i][j] instanceof Double) {
					double value = (Double) table[i][j];
					if (Double.isNaN(value))
						table[i][j] = "-";
					else
						table[i][j] = tableModel.getFormatterFor(tableModel.getColumnName(j)).format(value);
				} else {
					// Drawable cell types are kept as objects; everything else, plain strings
					// included, is turned into pretty text.
					if (!(table[i][j] instanceof Color) && !(table[i][j] instanceof Pattern)
							&& !(table[i][j] instanceof BufferedImage) && !(table[i][j] instanceof IconedInteger)
							&& !(table[i][j] instanceof IconedPercentage))
						table[i][j] = Tools.convertToPretty(String.valueOf(table[i][j]));
				}

			}
		}
	}

	/**
	 * Returns this so it can be chained onto construction, as truncateTableBlocks does. It only
	 * matters if set before drawBlock.
	 */
	public TableBlock setLastColumnLeftAligned(boolean lastColumnLeftAligned) {
		this.lastColumnLeftAligned = lastColumnLeftAligned;
		return this;
	}

	public String getAdditionalRank() {
		return additionalRank;
	}

	public void setAdditionalRank(String additionalRank) {
		this.additionalRank = additionalRank;
	}

	/**
	 * Each column's width is the largest cell width over every row, header included. Text cells
	 * get 4 px of padding, headers are measured in bold and body text in plain. A header such as
	 * "Mass [kg]" is measured as the wider of "Mass" and "[kg]". Colour and Pattern cells use
	 * getColorCellWidth, images their width divided by 1.43, and iconed values icon/1.43 + 6 +
	 * text width.
	 */
	protected synchronized void calculateWidths(Graphics2D g2d) {
		/* on calcule la largeur de la colones */
		columnWidths = new int[table[0].length];
		totalWidth = 0;
		int larg = 0;
		for (int j = 0; j < table[0].length; j++) {
			for (int i = 0; i < table.length; i++) {
				if (table[i][j] instanceof String) {
					int l;
					if (i == 0) {
						// The font is restored after each measurement, so g2d ends with the font
						// it had on entry.
						Font font = g2d.getFont();
						g2d.setFont(font.deriveFont(Font.BOLD));
						String text = (String) table[i][j];
						if (text.contains(" [") && text.contains("]")) {
							// If the title of the column contains a space followed by a
							// '[', We assume that there is a substring surrounded by
							// brackets that should go to the next line.
							// So we have to search for the maximum of the two substrings
							// to calculate the length of the column.
							String text1 = text.substring(0, text.indexOf(" ["));
							int l1 = (int) Math.ceil(Tools.getStringWidth(text1, g2d.getFont(),
									g2d.getFontRenderContext()));
							// Starts one past the space, so the second part keeps the bracket but
							// drops the space; the split happens at the first " [".
							String text2 = text.substring(text.indexOf(" [") + 1);
							int l2 = (int) Math.ceil(Tools.getStringWidth(text2, g2d.getFont(),
									g2d.getFontRenderContext()));
							l = Math.max(l1, l2);
						} else {
							l = (int) Math.ceil(Tools.getStringWidth(text, g2d.getFont(),
									g2d.getFontRenderContext()));
						}
						g2d.setFont(font);
					} else {
						Font font = g2d.getFont();
						g2d.setFont(font.deriveFont(Font.PLAIN));
						l = (int) Math.ceil(Tools.getStringWidth((String) table[i][j], g2d.getFont(),
								g2d.getFontRenderContext()));
						g2d.setFont(font);
					}
					// Padding applies only to text, so a column whose cells are all "" (header
					// included) measures exactly 4 px. drawBlock treats a column that narrow as a
					// separator.
					l += 4;
					larg = Math.max(larg, l);
				} else if (table[i][j] instanceof Color || table[i][j] instanceof Pattern) {
					larg = Math.max(larg, getColorCellWidth());
				} else if (table[i][j] instanceof BufferedImage) {
					larg = Math.max(larg, (int) (((BufferedImage) table[i][j]).getWidth() / 1.43));
				} else if (table[i][j] instanceof IconedInteger) {
					String imageName = ((IconedInteger) table[i][j]).getImageName();
					// The icon is scaled by the same 1.43 factor used at draw time, and the number
					// is measured in the current font without a bold or plain derivation.
					larg = Math.max(larg,
							(imageName == null ? 0 : ((int) (Image.getImage(imageName).getWidth() / 1.43)) + 6)
									+ (int) Math.ceil(Tools.getStringWidth(
											Integer.toString(((IconedInteger) table[i][j]).getValue()),
											g2d.getFont(), g2d.getFontRenderContext())));
				} else if (table[i][j] instanceof IconedPercentage) {
					String imageName = ((IconedPercentage) table[i][j]).getImageName();
					larg = Math.max(larg,
							(imageName == null ? 0 : ((int) (Image.getImage(imageName).getWidth() / 1.43)) + 6)
									+ (int) Math.ceil(Tools.getStringWidth(((IconedPercentage) table[i][j]).toString(),
											g2d.getFont(), g2d.getFontRenderContext())));
				}
			}
			// larg is reset after each column so widths do not carry over from one column to the
			// next.
			columnWidths[j] = larg;
			totalWidth += larg;
			larg = 0;
		}
	}

	/**
	 * Returns 30 if any header contains both " [" and "]" (two lines), otherwise 15; with no
	 * columns it stays 0.
	 */
	protected synchronized void calculateHeaderHeight() {
		headerHeight = 0;
		for (int j = 0; j < table[0].length; j++) {
			if (table[0][j] instanceof String) {
				String text = (String) table[0][j];
				if (text.contains(" [") && text.contains("]")) {
					headerHeight = Math.max(headerHeight, 30);
				} else {
					headerHeight = Math.max(headerHeight, 15);
				}
			}
		}
	}

	/**
	 * Fixed width for Color and Pattern cells, which a subclass may override.
	 */
	protected int getColorCellWidth() {
		return 50;
	}

	/**
	 * Everything is drawn in a space shifted 10 px down, which is undone at the end. The first
	 * call fixes the column widths using the font set here.
	 */
	@Override
	public synchronized void drawBlock(Graphics2D g2d, StringDrawingMethod stringDrawingMethod) {
		g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
		if (columnWidths == null)
			calculateWidths(g2d);
		g2d.translate(0d, 10d);
		/* on dessine un rectangle devant le tableau si besoin est */
		if (opaque) {
			g2d.setColor(Color.WHITE);
			// The fill starts at _y - 10 to cancel the translation, so it covers the block from
			// its real top.
			g2d.fillRect(_x, _y - 10, getWidth() + 5, getHeight() + 5);
			g2d.setColor(Color.BLACK);
		}
		// The selection highlight is painted after the opaque fill, so it wins when both apply.
		if (_selected) {
			g2d.setColor(Color.GREEN.darker());
			g2d.fillRect(_x, _y - 10, getWidth() + 5, getHeight() + 5);
			g2d.setColor(Color.BLACK);
		}
		/* on ecrit le nom du tableau */
		g2d.setStroke(new BasicStroke());
		if (!_nom.isEmpty()) {
			Font font = g2d.getFont();
			g2d.setFont(font.deriveFont(Font.BOLD));
			NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(
					(additionalRank == null ? _nom : _nom + additionalRank), _x, _y,
					NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
			// The underline length is the title's bounds divided by the same 1.43 factor passed to
			// prepareGraphics2D.
			double width = fontShape.getBounds(g2d).getWidth() / 1.43;
			// Every text draw in this method makes the same choice: fill the glyph outlines
			// between prepare and restore, or call drawString with the shape's resulting font and
			// origin.
			if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING) {
				fontShape.prepareGraphics2D(g2d, 1.43);
				fontShape.fill(g2d);
				fontShape.restoreGraphics2D(g2d);
			} else {
				Font previousFont = g2d.getFont();
				g2d.setFont(fontShape.getResultingFont());
				g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(),
						fontShape.getResultingOriginY());
				g2d.setFont(previousFont);
			}

			g2d.setStroke(new BasicStroke());
			g2d.drawLine(_x, _y + 2, _x + (int) Math.ceil(width), _y + 2);
			g2d.setFont(font);
		}
		/* On dessine le tableau */
		List2<Integer> seperatorColumns = new SmartList<>();
		// The -1 sentinel makes the j - 1 check reject column 0 and any column right after a
		// separator. In the final pass it also outlines column 0 with the thick stroke.
		seperatorColumns.add(-1);
		int x = _x + DECALAGE_GAUCHE_TABLEAU;
		// The grid starts 10 px below a title, or 7 px higher when there is no title.
		int y = _y + (_nom.isEmpty() ? -7 : 10);
		int positionCol = 0;

		if (headerHeight == 0)
			calculateHeaderHeight();

		/* on dessine les donnees */
		for (int i = 0; i < table.length; i++) {
			// The header pass paints the background fills first, so the text drawn afterwards is
			// not covered.
			if (i == 0) {
				/* on dessine les couleurs grises sur la ligne d'entetes */
				int x_temp = x;
				g2d.setColor(HEADER_COLOR);
				for (int j = 0; j < table[i].length; j++) {
					g2d.fill(new Rectangle2D.Double(x_temp, y, columnWidths[j], headerHeight));

					// A column of 4 px or less counts as a separator, and the column after it is
					// filled grey over the full height. Example: with widths 40, 4 and 30, column
					// 1 is recorded and a band 30 wide is filled from x + 44.
					if (columnWidths[j] <= 4 && j - 1 != seperatorColumns.getLast()) {
						seperatorColumns.add(j);
						g2d.fill(new Rectangle2D.Double(
								x_temp + columnWidths[seperatorColumns.getLast()], y,
								columnWidths[seperatorColumns.getLast() + 1],
								(table.length - 1) * H_Y + headerHeight));
					}
					x_temp += columnWidths[j];
				}
				// The first column is grey from the header down to the last row.
				g2d.fill(new Rectangle2D.Double(x, y, columnWidths[0], (table.length - 1) * H_Y
						+ headerHeight));
				g2d.setColor(Color.BLACK);
			}
			for (int j = 0; j < table[i].length; j++) {
				if (seperatorColumns.contains(j)) {
					g2d.setColor(Color.DARK_GRAY);
					g2d.fill(new Rectangle2D.Double(x + positionCol, y + (i - 1) * H_Y + headerHeight,
							columnWidths[j], i == 0 ? headerHeight : H_Y));
					g2d.setColor(Color.BLACK);
				}

				// The vertical grid lines are drawn only during the header pass, one at each
				// column's left edge, over the full table height.
				if (i == 0)
					g2d.drawLine(x + positionCol, y, x + positionCol, y + (table.length - 1) * H_Y
							+ headerHeight);

				if (table[i][j] instanceof Color) {
					g2d.setColor((Color) table[i][j]);
					// Inset by half a pixel so the colour does not paint over the grid lines. The
					// top of row i is y + (i - 1) * 15 + headerHeight; for example, row 3 under a
					// 15 px header starts at y + 45.
					g2d.fill(new Rectangle2D.Double(x + positionCol + 0.5, (y + (i - 1) * H_Y
							+ headerHeight) + 0.5, columnWidths[j] - 1d, (i == 0 ? headerHeight : H_Y) - 0.5));
					g2d.setColor(Color.BLACK);
				} else if (table[i][j] instanceof Pattern) {
					g2d.drawImage(((Pattern) table[i][j]).getImage().getScaledInstance(16, 16,
							java.awt.Image.SCALE_AREA_AVERAGING), x + positionCol, y + (i - 1) * H_Y + headerHeight, null);
				} else if (table[i][j] instanceof BufferedImage) {
					BufferedImage image = (BufferedImage) table[i][j];
					// Centred horizontally, using the same 1/1.43 scaling applied when the width
					// was measured.
					g2d.drawImage(image, x + positionCol + columnWidths[j] / 2
							- (int) ((image.getWidth() / 1.43) / 2d), y + (i - 1) * H_Y + headerHeight,
							(int) (image.getWidth() / 1.43), (int) (image.getHeight() / 1.43), null);
				} else if (table[i][j] instanceof IconedInteger) {
					String imageName = ((IconedInteger) table[i][j]).getImageName();
					BufferedImage image = imageName == null ? null
							: Image.getImage(imageName);
					String text = Integer.toString(((IconedInteger) table[i][j]).getValue());
					int textWidth = (int) Math.ceil(Tools.getStringWidth(text, g2d.getFont(),
							g2d.getFontRenderContext()));

					// The icon, a 6 px gap and the text form one block centred in the column.
					// Example: a 60 px column with a 20 px scaled icon and 14 px of text gives a
					// 40 px block, so the icon goes at offset 12 and the text at 36.
					int cellTotalWidth = (image == null ? 0 : ((int) (image.getWidth() / 1.43)) + 6)
							+ textWidth;

					if (image != null) {
						g2d.drawImage(image, x + positionCol + columnWidths[j] / 2 - cellTotalWidth / 2
								+ 2, y + (i - 1) * H_Y + headerHeight, (int) (image.getWidth() / 1.43),
								(int) (image.getHeight() / 1.43), null);
					}

					NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(text, x + positionCol
							+ (double) columnWidths[j] / 2d - (double) cellTotalWidth / 2d
							+ (image == null ? 0d : 6d + image.getWidth() / 1.43d), y + (i - 1) * H_Y
							+ headerHeight + 10d, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
					if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING) {
						fontShape.prepareGraphics2D(g2d, 1.43);
						fontShape.fill(g2d);
						fontShape.restoreGraphics2D(g2d);
					} else {
						Font previousFont = g2d.getFont();
						g2d.setFont(fontShape.getResultingFont());
						g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(),
								fontShape.getResultingOriginY());
						g2d.setFont(previousFont);
					}
				} else if (table[i][j] instanceof IconedPercentage) {
					// Same layout as the integer case, with the text taken from toString.
					String imageName = ((IconedPercentage) table[i][j]).getImageName();
					BufferedImage image = imageName == null ? null
							: Image.getImage(imageName);
					String text = ((IconedPercentage) table[i][j]).toString();
					int textWidth = (int) Math.ceil(Tools.getStringWidth(text, g2d.getFont(),
							g2d.getFontRenderContext()));

					int cellTotalWidth = (image == null ? 0 : ((int) (image.getWidth() / 1.43)) + 6)
							+ textWidth;

					if (image != null) {
						g2d.drawImage(image, x + positionCol + columnWidths[j] / 2 - cellTotalWidth / 2
								+ 2, y + (i - 1) * H_Y + headerHeight, (int) (image.getWidth() / 1.43),
								(int) (image.getHeight() / 1.43), null);
					}

					NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(text, x + positionCol
							+ (double) columnWidths[j] / 2d - (double) cellTotalWidth / 2d
							+ (image == null ? 0d : 6d + image.getWidth() / 1.43d), y + (i - 1) * H_Y
							+ headerHeight + 10d, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
					if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING) {
						fontShape.prepareGraphics2D(g2d, 1.43);
						fontShape.fill(g2d);
						fontShape.restoreGraphics2D(g2d);
					} else {
						Font previousFont = g2d.getFont();
						g2d.setFont(fontShape.getResultingFont());
						g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(),
								fontShape.getResultingOriginY());
						g2d.setFont(previousFont);
					}
				} else if (i == 0) {
					// Headers are bold and centred, and the font is restored afterwards. A split
					// header puts its first part on the baseline at y + 10 and the bracketed part
					// 15 px lower.
					Font font = g2d.getFont();
					g2d.setFont(font.deriveFont(Font.BOLD));
					String text = String.valueOf(table[i][j]);
					if (text.contains(" [") && text.contains("]")) {
						// If the title of the column contains a space followed by a '[', We assume that
						// there is a substring surrounded by brackets that should go to the next line.
						// So we have to split the string and print it on two lines.
						String text1 = text.substring(0, text.indexOf(" ["));
						NewAdaptiveFontShape fontShape1 = new NewAdaptiveFontShape(text1, x + positionCol
								+ ((double) columnWidths[j]) / 2d, y + 10d,
								NewAnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d.getFont());
						if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING) {
							fontShape1.prepareGraphics2D(g2d, 1.43);
							fontShape1.fill(g2d);
							fontShape1.restoreGraphics2D(g2d);
						} else {
							Font previousFont = g2d.getFont();
							g2d.setFont(fontShape1.getResultingFont());
							g2d.drawString(fontShape1.getString(),
									fontShape1.getResultingOriginX(),
									fontShape1.getResultingOriginY());
							g2d.setFont(previousFont);
						}

						String text2 = text.substring(text.indexOf(" [") + 1);
						NewAdaptiveFontShape fontShape2 = new NewAdaptiveFontShape(text2, x + positionCol
								+ ((double) columnWidths[j]) / 2d, y + 10d + H_Y,
								NewAnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d.getFont());
						if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING) {
							fontShape2.prepareGraphics2D(g2d, 1.43);
							fontShape2.fill(g2d);
							fontShape2.restoreGraphics2D(g2d);
						} else {
							Font previousFont = g2d.getFont();
							g2d.setFont(fontShape2.getResultingFont());
							g2d.drawString(fontShape2.getString(),
									fontShape2.getResultingOriginX(),
									fontShape2.getResultingOriginY());
							g2d.setFont(previousFont);
						}
					} else {
						NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(text, x + positionCol
								+ ((double) columnWidths[j]) / 2d, y + 10d,
								NewAnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d.getFont());
						if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING) {
							fontShape.prepareGraphics2D(g2d, 1.43);
							fontShape.fill(g2d);
							fontShape.restoreGraphics2D(g2d);
						} else {
							Font previousFont = g2d.getFont();
							g2d.setFont(fontShape.getResultingFont());
							g2d.drawString(fontShape.getString(),
									fontShape.getResultingOriginX(),
									fontShape.getResultingOriginY());
							g2d.setFont(previousFont);
						}
					}
					g2d.setFont(font);
				} else {
					// The baseline sits 10 px below the row top; only the last column can switch
					// to left anchoring.
					NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(String.valueOf(table[i][j]),
							x + positionCol
									+ (lastColumnLeftAligned && j == table[i].length - 1 ? 2d
											: ((double) columnWidths[j]) / 2d), y
									+ (i - 1) * H_Y + headerHeight + 10d,
							lastColumnLeftAligned && j == table[i].length - 1 ? NewAnchorLocation.BOTTOM_LEFT_CENTERED
									: NewAnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d.getFont());
					if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING) {
						fontShape.prepareGraphics2D(g2d, 1.43);
						fontShape.fill(g2d);
						fontShape.restoreGraphics2D(g2d);
					} else {
						Font previousFont = g2d.getFont();
						g2d.setFont(fontShape.getResultingFont());
						g2d.drawString(fontShape.getString(),
								fontShape.getResultingOriginX(),
								fontShape.getResultingOriginY());
						g2d.setFont(previousFont);
					}
				}

				// positionCol holds the running left offset of the current column and is reset
				// after each row.
				positionCol += columnWidths[j];
			}

			/* on recommence a zero */
			if (i == 0) {
				g2d.setStroke(DEFAULT_TITLE_LINE_WIDTH);
				g2d.drawLine(x, y, x + totalWidth, y);
				g2d.setStroke(new BasicStroke());
			} else if (i == 1) {
				g2d.setStroke(DEFAULT_TITLE_LINE_WIDTH);
				g2d.drawLine(x, y + headerHeight, x + totalWidth, y + headerHeight);
				g2d.setStroke(new BasicStroke());
			} else
				g2d.drawLine(x, y + (i - 1) * H_Y + headerHeight, x + totalWidth, y + (i - 1) * H_Y
						+ headerHeight);

			positionCol = 0;
		}

		/* on trace le tracon du bas */
		g2d.drawLine(x, y + (table.length - 1) * H_Y + headerHeight, x + totalWidth, y
				+ (table.length - 1) * H_Y + headerHeight);

		/* on trace la droite du bas */
		g2d.drawLine(x + totalWidth, y, x + totalWidth, y + (table.length - 1) * H_Y + headerHeight);
		// A thin right border spans the full height, and the header segment is then redrawn with
		// the thick stroke.
		g2d.setStroke(DEFAULT_TITLE_LINE_WIDTH);
		g2d.drawLine(x + totalWidth, y, x + totalWidth, y + headerHeight);
		g2d.setStroke(new BasicStroke());

		/* on trace les seperateurs */
		for (int i = 2; i < table.length + 1; i++) {
			for (int column : seperatorColumns) {
				g2d.setStroke(DEFAULT_TITLE_LINE_WIDTH);
				int x_temp = x;
				// x_temp ends at the left edge of column column + 1, which is the column after the
				// separator, or column 0 for the -1 sentinel.
				for (int c = 0; c < column + 1; c++)
					x_temp += columnWidths[c];

				g2d.drawLine(x_temp, y + (i - 1) * H_Y + headerHeight, x_temp + columnWidths[column + 1], y
						+ (i - 1) * H_Y + headerHeight);

				g2d.drawLine(x_temp, y, x_temp, y + (table.length - 1) * H_Y + headerHeight);
				g2d.drawLine(x_temp + columnWidths[column + 1], y, x_temp + columnWidths[column + 1], y
						+ (table.length - 1) * H_Y + headerHeight);

				g2d.setStroke(new BasicStroke());
			}
		}

		// The font ends as ARIAL_PLAIN_10 whatever it was on entry.
		g2d.translate(0, -10);
		g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
	}

	/**
	 * Needs no Graphics2D, so it works before the first draw. Example: 5 body rows, a 30 px header
	 * and a title give 5 * 15 + 30 + 20 = 125.
	 */
	@Override
	public int getHeight() {
		if (headerHeight == 0)
			calculateHeaderHeight();
		return (table.length - 1) * H_Y + headerHeight + (_nom.isEmpty() ? 0 : 20);
	}

	/**
	 * Correct only after drawBlock has computed totalWidth.
	 */
	@Override
	public int getWidth() {
		return totalWidth + DECALAGE_GAUCHE_TABLEAU;
	}

	public static TableBlock[] truncateTableBlocks(String nom, DirectTableModel tableModel,
			int sizeInRows) {
		return truncateTableBlocks(nom, tableModel, sizeInRows, new NullHeaderReplacer());
	}

	public static TableBlock[] truncateTableBlocks(String nom, DirectTableModel tableModel,
			int sizeInRows, int rowsLeftForFirstBlock) {
		return truncateTableBlocks(nom, tableModel, sizeInRows, rowsLeftForFirstBlock,
				new NullHeaderReplacer(), false);
	}

	public static TableBlock[] truncateTableBlocks(String nom, DirectTableModel tableModel,
			int sizeInRows, int rowsLeftForFirstBlock, boolean lastColumnLeftAligned) {
		return truncateTableBlocks(nom, tableModel, sizeInRows, rowsLeftForFirstBlock,
				new NullHeaderReplacer(), lastColumnLeftAligned);
	}

	/**
	 * sizeInRows is first reduced by one, so each block gets one data row fewer than sizeInRows.
	 * Example: 25 rows with sizeInRows 11 give 10 per block and 3 blocks of 10, 10 and 5 rows. An
	 * empty model gives an empty array, and this overload never sets lastColumnLeftAligned.
	 */
	public static TableBlock[] truncateTableBlocks(String nom, DirectTableModel tableModel,
			int sizeInRows, HeaderReplacer headerReplacer) {
		sizeInRows--;
		TableBlock[] tableBlocks = new TableBlock[(int) (Math.ceil((double) tableModel.getRowCount()
				/ sizeInRows))];
		for (int i = 0; i < tableBlocks.length; i++) {
			tableBlocks[i] = new TableBlock(nom, new TableModelSplitter(tableModel, sizeInRows * i,
					Math.min(sizeInRows, tableModel.getRowCount() - sizeInRows * i)), headerReplacer);
			// The "(k/n)" suffix is added only when there is more than one block.
			if (tableBlocks.length > 1)
				tableBlocks[i].setAdditionalRank(" (" + (i + 1) + "/" + tableBlocks.length + ")");
		}
		return tableBlocks;
	}

	public static TableBlock[] truncateTableBlocks(String nom, DirectTableModel tableModel,
			int sizeInRows, int rowsLeftForFirstBlock, HeaderReplacer headerReplacer) {
		return truncateTableBlocks(nom, tableModel, sizeInRows, rowsLeftForFirstBlock, headerReplacer,
				false);
	}

	/**
	 * The first block gets rowsLeftForFirstBlock - 3 rows, or the full sizeInRows - 1 when that is
	 * below 1. Example: 30 rows, sizeInRows 11 and rowsLeftForFirstBlock 8 give a first block of
	 * 5, then ceil(25/10) = 3 more, for blocks of 5, 10, 10 and 5.
	 */
	public static TableBlock[] truncateTableBlocks(String nom, DirectTableModel tableModel,
			int sizeInRows, int rowsLeftForFirstBlock, HeaderReplacer headerReplacer,
			boolean lastColumnLeftAligned) {
		sizeInRows--;
		rowsLeftForFirstBlock -= 3;
		if (rowsLeftForFirstBlock < 1)
			rowsLeftForFirstBlock = sizeInRows;
		TableBlock[] tableBlocks;
		// When every row fits in the first block, the count is ceil(rows / sizeInRows). For
		// example, 4 rows with a first allowance of 5 give one block of 4, and 0 rows give no
		// blocks.
		if (tableModel.getRowCount() - rowsLeftForFirstBlock > 0)
			tableBlocks = new TableBlock[1 + (int) (Math.ceil(((double) tableModel.getRowCount()
					- rowsLeftForFirstBlock)
					/ sizeInRows))];
		else
			tableBlocks = new TableBlock[(int) (Math.ceil((double) tableModel.getRowCount() / sizeInRows))];
		for (int i = 0; i < tableBlocks.length; i++) {
			if (i == 0) {
				tableBlocks[i] = new TableBlock(nom, new TableModelSplitter(tableModel, 0,
						Math.min(rowsLeftForFirstBlock, tableModel.getRowCount())), headerReplacer)
						.setLastColumnLeftAligned(lastColumnLeftAligned);
			} else if (i == 1) {
				tableBlocks[i] = new TableBlock(nom, new TableModelSplitter(tableModel,
						rowsLeftForFirstBlock,
						Math.min(sizeInRows, tableModel.getRowCount() - rowsLeftForFirstBlock)),
						headerReplacer).setLastColumnLeftAligned(lastColumnLeftAligned);
			} else {
				// Block i starts after the first block plus i - 1 full blocks; the last block
				// takes whatever rows remain.
				tableBlocks[i] = new TableBlock(nom, new TableModelSplitter(tableModel, sizeInRows
						* (i - 1) + rowsLeftForFirstBlock,
						Math.min(sizeInRows, tableModel.getRowCount() - sizeInRows * (i - 1)
								- rowsLeftForFirstBlock)), headerReplacer)
						.setLastColumnLeftAligned(lastColumnLeftAligned);
			}
			if (tableBlocks.length > 1)
				tableBlocks[i].setAdditionalRank(" (" + (i + 1) + "/" + tableBlocks.length + ")");
		}
		return tableBlocks;
	}
}
