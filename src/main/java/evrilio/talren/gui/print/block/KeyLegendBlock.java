/*
 * Draws a legend of the project's soil layers, one row per layer. Each row has a colour or pattern
 * swatch, the layer's 1-based number inside the swatch, and the layer name to its right. The layer
 * sequence is read once from the current project at construction, while the paint mode is read
 * again on every draw. Width depends on the widest name, which is measured on the first draw, so
 * getWidth only gives its final value once drawBlock has run.
 */
package evrilio.talren.gui.print.block;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.geom.Rectangle2D;

import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.StringDrawingMethod;

public class KeyLegendBlock extends AbstractBlock {

    private final Sequence<SoilLayer> soilLayers;
    /**
     * Cached pixel width of the widest layer name. -1 means not yet measured, so getWidth returns
     * 49 before the first draw.
     */
    private int maxStringWidth = -1;

    /**
     * Creates a new instance of KeyLegendBlock
     */
    public KeyLegendBlock() {
        super("");
        this.soilLayers = ProjectUtils.getProject().getSoilLayers();
    }

    @Override
    public int getWidth() {
        // Names start 40 pixels in, so 50 leaves a 10-pixel margin after the widest name.
        return 50 + maxStringWidth;
    }

    @Override
    public int getHeight() {
        // 25 pixels per row plus 8 of padding, so three layers give 83.
        return soilLayers.size() * 25 + 8;
    }

    /**
     * Measures with the font currently set on g2d, so it must run after the legend font is chosen.
     * An empty sequence yields 0.
     */
    private void calculateMaxStringWidth(final Graphics2D g2d) {
        int max = 0;
        for (SoilLayer soilLayer : soilLayers) {
            int w = (int) Math.ceil(Tools.getStringWidth(soilLayer.getName(), g2d.getFont(), g2d.getFontRenderContext()));
            if (w > max) {
                max = w;
            }
        }
        maxStringWidth = max;
    }

    @SuppressWarnings("ResultOfObjectAllocationIgnored")
    @Override
    public synchronized void drawBlock(Graphics2D g2d, StringDrawingMethod stringDrawingMethod) {
        // Set before measuring, so the cached width matches the bold font used for the names.
        g2d.setFont(PrintConstants.ARIAL_PLAIN_7.deriveFont(Font.BOLD));

        if (maxStringWidth == -1) {
            calculateMaxStringWidth(g2d);
        }

        g2d.setColor(Color.WHITE);
        g2d.fillRect(_x, _y, getWidth(), getHeight() + 2);
        if (_selected) {
            g2d.setColor(Color.GREEN.darker());
            g2d.fillRect(_x - 2, _y - 2, getWidth() + 4, getHeight() + 6);
        }
        g2d.setColor(Color.BLACK);
        g2d.drawRect(_x, _y, getWidth(), getHeight() + 2);

        g2d.setStroke(new BasicStroke(2));
        for (int i = 0; i < soilLayers.size(); i++) {
            SoilLayer soilLayer = soilLayers.get(i);
            // Row i's swatch starts 7 pixels in, at y + i*25 + 7. Its vertical centre, y + i*25 +
            // 17, anchors both texts of the row.
            Rectangle2D rectangle = new Rectangle2D.Double(_x + 7, _y + i * 25 + 7, 30, 20);
            // Only COLORS and PATTERNS fill the swatch; any other mode leaves just the black
            // outline.
            if (ProjectUtils.getProject().getPaintMode() == PaintMode.COLORS) {
                g2d.setColor(Tools.darkenOrLightenColor(soilLayer.getColor(), 0.02f));
                g2d.fill(rectangle);
            } else if (ProjectUtils.getProject().getPaintMode() == PaintMode.PATTERNS) {
                g2d.drawImage(soilLayer.getPattern().getImage(), (int) rectangle.getX(), (int) rectangle.getY(), 30, 20, null);
            }
            g2d.setColor(Color.BLACK);
            g2d.draw(rectangle);

            NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(soilLayer.getName(), _x + 40, _y + i * 25 + 17, NewAnchorLocation.LEFT_AND_VERTICALLY_CENTERED, g2d.getFont());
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

            // Converts the layer colour to grey. A value under 0.5 counts as dark, so the number
            // is written in white, otherwise in black.
            if (soilLayer.getColor().getColorComponents(ColorSpace.getInstance(ColorSpace.CS_GRAY),null)[0] < 0.5f) {
                g2d.setColor(Color.WHITE);
            } else {
                g2d.setColor(Color.BLACK);
            }

            // Anchored at x + 20, inside the 30-pixel swatch.
            fontShape = new NewAdaptiveFontShape((i + 1) + "", _x + 20, _y + i * 25 + 17, NewAnchorLocation.LEFT_AND_VERTICALLY_CENTERED, g2d.getFont());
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
        // Restores a 1-pixel default stroke; the bold legend font stays set on g2d.
        g2d.setStroke(new BasicStroke());
    }
}
