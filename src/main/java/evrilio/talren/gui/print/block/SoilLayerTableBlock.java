/*
 * Draws the soil-layer summary table, optionally headed by a bold underlined title; columns after
 * the first map to layer j - 1. Column widths are computed on the first draw, while paint mode and
 * layer colours are read from the current project on every draw. Painting runs in passes. The
 * first row paints header backgrounds and detects narrow separator columns. Each row then gets
 * cell fills, text and grid lines. Last come the closing borders and thick outlines around
 * separator columns. The graphics stay shifted down 10 pixels for the whole draw.
 */
package evrilio.talren.gui.print.block;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.geom.Rectangle2D;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.StringDrawingMethod;
import evrilio.talren.gui.tablemodel.SoilLayerGraphicalSummaryTableModel;

public class SoilLayerTableBlock extends TableBlock {

    public SoilLayerTableBlock() {
        super("", new SoilLayerGraphicalSummaryTableModel(), true);
    }

    @Override
    protected int getColorCellWidth() {
        return 20;
    }

    @Override
    public synchronized void drawBlock(Graphics2D g2d, StringDrawingMethod stringDrawingMethod) {
        // Set before calculateWidths, so widths are measured with the same font the cells use.
        g2d.setFont(PrintConstants.ARIAL_PLAIN_10);

        if (columnWidths == null) {
            calculateWidths(g2d);
        }

        // bricolage honteux pour marge supplémentaire en haut
        g2d.translate(0, 10);

        // Background and selection start at _y - 10, which the 10-pixel shift puts back at _y.
        if (opaque) {
            g2d.setColor(Color.WHITE);
            g2d.fillRect(_x, _y - 10, getWidth() + 5, getHeight() + 5);
            g2d.setColor(Color.BLACK);
        }

        if (_selected) {
            g2d.setColor(Color.GREEN.darker());
            g2d.fillRect(_x, _y - 10, getWidth() + 5, getHeight() + 5);
            g2d.setColor(Color.BLACK);
        }

        g2d.setStroke(new BasicStroke());

        if (!_nom.isEmpty()) {
            final Font font = g2d.getFont();
            g2d.setFont(font.deriveFont(Font.BOLD));

            NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(additionalRank == null ? _nom : _nom + additionalRank, _x, _y, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
            // Underline length is the title bounds divided by 1.43, rounded up when drawn.
            double width = fontShape.getBounds(g2d).getWidth() / 1.43;
            if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING) {
                fontShape.prepareGraphics2D(g2d, 1.43);
                fontShape.fill(g2d);
                fontShape.restoreGraphics2D(g2d);
            } else {
                Font previousFont = g2d.getFont();
                g2d.setFont(fontShape.getResultingFont());
                g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY());
                g2d.setFont(previousFont);
            }

            g2d.setStroke(new BasicStroke());
            //dessine un trait de fin de titre
            g2d.drawLine(_x, _y + 2, _x + (int) Math.ceil(width), _y + 2);
            g2d.setFont(font);
        }

        // Records narrow columns. Starting with -1 keeps column 0 from qualifying, and it also
        // makes the final outline loop box column 0.
        List2<Integer> seperatorColumns = new SmartList<>();
        seperatorColumns.add(-1);

        int x = _x + 5;
        // The table top sits 10 pixels below the title line. Without a title it is _y - 7, which
        // the shift turns into 3 pixels below the block's top.
        int y = _y + (_nom.isEmpty() ? -7 : 10);
        int positionCol = 0;

        for (int i = 0; i < table.length; i++) {
            // Before its own cells are drawn, the first row paints header backgrounds and finds
            // separator columns.
            if (i == 0) {

                int x_temp = x;
                int offset = 0;

                for (int j = 0; j < table[i].length; j++) {
                    if (j == 0) {
                        g2d.setColor(HEADER_COLOR);
                        g2d.fill(new Rectangle2D.Double(x_temp, y + i * 15, columnWidths[j], 15));
                    } else if (ProjectUtils.getProject().getPaintMode() == PaintMode.NOTHING) {
                        g2d.setColor(HEADER_COLOR);
                        g2d.fill(new Rectangle2D.Double(x_temp, y + i * 15, columnWidths[j], 15));
                    } else if (ProjectUtils.getProject().getPaintMode() == PaintMode.COLORS) {
                        g2d.setColor(ProjectUtils.getProject().getSoilLayer(j - 1).getColor());
                        g2d.fill(new Rectangle2D.Double(x_temp, y + i * 15, columnWidths[j], 15));
                    } else {
                        // positionCol is still 0 here, so x + offset equals x_temp, the column's
                        // left edge.
                        g2d.drawImage(ProjectUtils.getProject().getSoilLayer(j - 1).getPattern().getImage().getScaledInstance(columnWidths[j], 15, Image.SCALE_AREA_AVERAGING), x + positionCol + offset, y + i * 15, null);

                    }

                    offset += columnWidths[j];
                    g2d.setColor(HEADER_COLOR);

                    // A column 4 pixels wide or less is recorded unless the column just before it
                    // was the last one recorded. The column after it is then painted in header
                    // colour down the full table. Example: widths 40, 30, 3, 30 at x = 100 record
                    // column 2 and paint from 173 to 203. Narrow columns 3, 4, 5 would record 3
                    // and 5.
                    if (columnWidths[j] <= 4 && (j - 1) != seperatorColumns.getLast()) {
                        seperatorColumns.add(j);
                        g2d.fill(new Rectangle2D.Double(x_temp + columnWidths[seperatorColumns.getLast()], y, columnWidths[seperatorColumns.getLast() + 1], table.length * 15));

                    }

                    x_temp += columnWidths[j];
                }

                // Column 0 is repainted in header colour over the full table height.
                g2d.fill(new Rectangle2D.Double(x, y, columnWidths[0], table.length * 15));
                g2d.setColor(Color.BLACK);
            }

            for (int j = 0; j < table[i].length; j++) {

                // Recorded narrow columns get their cells filled dark grey in every row; -1 never
                // matches.
                if (seperatorColumns.contains(j)) {
                    g2d.setColor(Color.DARK_GRAY);
                    g2d.fill(new Rectangle2D.Double(x + positionCol, y + i * 15, columnWidths[j], 15));
                    g2d.setColor(Color.BLACK);
                }

                if (i == 0) {
                    // Vertical grid lines are drawn only while on the first row, each over the
                    // full table height.
                    g2d.drawLine(x + positionCol, y, x + positionCol, y + table.length * 15);
                }


                // The cell value decides the drawing. A Color fills the cell inset by half a
                // pixel, and a Pattern draws a 16-by-16 image. Other values become text, bold in
                // the first row, centred on the column.
                if (table[i][j] instanceof Color) {
                    // fills the cell with its color
                    g2d.setColor((Color) table[i][j]);
                    g2d.fill(new Rectangle2D.Double(x + positionCol + 0.5, y + i * 15 + 0.5, columnWidths[j] - 1, 14.5));
                    g2d.setColor(Color.BLACK);

                } else if (table[i][j] instanceof Pattern) {
                    g2d.drawImage(((Pattern) table[i][j]).getImage().getScaledInstance(16, 16, Image.SCALE_AREA_AVERAGING), x + positionCol, y + i * 15, null);

                } else if (i == 0) {
                    final Font font = g2d.getFont();
                    g2d.setFont(font.deriveFont(Font.BOLD));

                    // Header text over a dark layer colour (grey under 0.5) is white. Column 0 and
                    // light colours stay black, and the colour is checked in every paint mode.
                    if (j >= 1
                            && ProjectUtils.getProject().getSoilLayer(j - 1).getColor().getColorComponents(ColorSpace.getInstance(ColorSpace.CS_GRAY),null)[0] < 0.5f) {
                        g2d.setColor(Color.WHITE);
                    } else {
                        g2d.setColor(Color.BLACK);
                    }


                    NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(String.valueOf(table[i][j]), x + positionCol + columnWidths[j] / 2.0, y + i * 15 + 10, NewAnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d.getFont());
                    if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING) {
                        fontShape.prepareGraphics2D(g2d, 1.43);
                        fontShape.fill(g2d);
                        fontShape.restoreGraphics2D(g2d);
                    } else {
                        Font previousFont = g2d.getFont();
                        g2d.setFont(fontShape.getResultingFont());
                        g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY());
                        g2d.setFont(previousFont);
                    }

                    g2d.setFont(font);
                    g2d.setColor(Color.BLACK);
                } else {
                    NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(String.valueOf(table[i][j]), (double) x + positionCol + columnWidths[j] / 2.0, y + i * 15 + 10, NewAnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d.getFont());
                    if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING) {
                        fontShape.prepareGraphics2D(g2d, 1.43);
                        fontShape.fill(g2d);
                        fontShape.restoreGraphics2D(g2d);
                    } else {
                        Font previousFont = g2d.getFont();
                        g2d.setFont(fontShape.getResultingFont());
                        g2d.drawString(fontShape.getString(), fontShape.getResultingOriginX(), fontShape.getResultingOriginY());
                        g2d.setFont(previousFont);
                    }
                }

                positionCol += columnWidths[j];
            }

            //si i est l'indice de la ligne de fin d'en-tete
            if (i < 2) {
                // The lines at the top of rows 0 and 1, which are the header's top and bottom
                // edges, use the title stroke.
                g2d.setStroke(DEFAULT_TITLE_LINE_WIDTH);
                g2d.drawLine(x, y + i * 15, x + totalWidth, y + i * 15);
                g2d.setStroke(new BasicStroke());
            } else {
                g2d.drawLine(x, y + i * 15, x + totalWidth, y + i * 15);
            }

            positionCol = 0;
        }

        // draws last horizontal line of the table
        g2d.drawLine(x, y + table.length * 15, x + totalWidth, y + table.length * 15);

        // draws last vertical line of the table
        g2d.drawLine(x + totalWidth, y, x + totalWidth, y + table.length * 15);

        // header should concatenate with other header
        g2d.setStroke(DEFAULT_TITLE_LINE_WIDTH);
        // Only the header row's 15 pixels of the right border are redrawn with the title stroke.
        g2d.drawLine(x + totalWidth, y, x + totalWidth, y + 15);
        g2d.setStroke(new BasicStroke());

        // draws the seperation column
        for (int i = 2; i < table.length + 1; i++) {
            // For each recorded column k, the column k + 1 is outlined with the title stroke, on
            // both sides and along every row boundary from 2 to the bottom. The -1 entry outlines
            // column 0 the same way.
            for (int column : seperatorColumns) {
                g2d.setStroke(DEFAULT_TITLE_LINE_WIDTH);

                // gets the offset of the column where the seperator is located
                int x_temp = x;
                // Sums the widths of columns 0 through k. In the example above this gives 100 + 40
                // + 30 + 3 = 173.
                for (int c = 0; c < (column + 1); c++) {
                    x_temp += columnWidths[c];
                }

                g2d.drawLine(x_temp, y + i * 15, x_temp + columnWidths[column + 1], y + i * 15);
                g2d.drawLine(x_temp, y, x_temp, y + table.length * 15);
                g2d.drawLine(x_temp + columnWidths[column + 1], y, x_temp + columnWidths[column + 1], y + table.length * 15);
                g2d.setStroke(new BasicStroke());
            }
        }

        // Undoes the 10-pixel shift and leaves the 10-point font set.
        g2d.translate(0, -10);
        g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
    }
}
