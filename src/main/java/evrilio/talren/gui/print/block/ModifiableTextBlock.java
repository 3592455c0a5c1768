/*
 * Draws one editable line of text as black glyphs with a white halo, placed at (400, 300) by
 * default. Its width comes from the text bounds, which are measured on the first draw and cached
 * until setText clears them, so getWidth returns -1 before any draw.
 */
package evrilio.talren.gui.print.block;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.StringDrawingMethod;

public class ModifiableTextBlock extends AbstractBlock {

    private int _nbPixelsNom = -1;

    /**
     * Creates a new instance of ModifiableTextBlock
     * @param nom
     */
    public ModifiableTextBlock(String nom) {
        super(nom);
        _x = 400;
        _y = 300;
    }


    @SuppressWarnings("ResultOfObjectAllocationIgnored")
    @Override
    public synchronized void drawBlock(Graphics2D g2d, StringDrawingMethod stringDrawingMethod) {
        if (_selected) {
            g2d.setColor(Color.GREEN.darker());
            // The selection fill starts at _y and is 7 pixels taller than getHeight, 19 in all.
            g2d.fillRect(_x, _y, getWidth(), getHeight() + 7);
            g2d.setColor(Color.BLACK);
        }

         Font font = g2d.getFont();
        g2d.setFont(PrintConstants.ARIAL_PLAIN_10);

        NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(_nom, _x, _y + 14, NewAnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());

        if (_nbPixelsNom == -1) {
            // Bounds are divided by 1.43, the factor later passed to prepareGraphics2D, and
            // rounded up.
            _nbPixelsNom = (int) Math.ceil(fontShape.getBounds(g2d).getWidth() / 1.43);
        }

         // A white 2.86-wide stroke is drawn first and the black fill on top of it, leaving a
         // white outline around each glyph.
         fontShape.prepareGraphics2D(g2d, 1.43);
         g2d.setColor(Color.WHITE);
         g2d.setStroke(new BasicStroke(2.86f));
         fontShape.draw(g2d);
         g2d.setColor(Color.BLACK);
         fontShape.fill(g2d);
         fontShape.restoreGraphics2D(g2d);

        g2d.setFont(font);
    }

    public String getText() {
        return _nom;
    }

    void setText(String txt) {
        _nom = txt;
        // Clears the cache so the next draw remeasures the new text.
        _nbPixelsNom = -1;
    }

    @Override
    public int getHeight() {
        return 12;
    }

    @Override
    public int getWidth() {
        return _nbPixelsNom;
    }
}
