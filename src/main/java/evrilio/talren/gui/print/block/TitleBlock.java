/*
 * Prints a single bold Arial heading of a chosen point size, optionally underlined and drawn over
 * a white or selection background. The text width is measured and cached on the first draw, so
 * getWidth returns -1 until then. drawBlock saves the caller's font and restores it on exit.
 */
package evrilio.talren.gui.print.block;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.print.StringDrawingMethod;

public class TitleBlock extends AbstractBlock
{
    /**
     * Cached text width, also used as the underline length; -1 means not measured yet.
     */
    private int _nbPixelsNom = -1;
    private boolean _underlined;
    private int _size;
    private final boolean opaque;
    public TitleBlock(String nom, boolean underlined, int size)
    {
        this(nom, underlined, size, false);
    }
    public TitleBlock(String nom, boolean underlined, int size, boolean opaque)
    {
        super(nom);
        this.opaque = opaque;

        _underlined = underlined;
        _size = size;
    }

    @Override
    public synchronized void drawBlock(Graphics2D g2d,
            StringDrawingMethod stringDrawingMethod)
    {
        Font font = g2d.getFont();
        g2d.setFont(new Font("Arial", Font.BOLD, _size));
        NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(
                _nom,
                _x,
                _y + getHeight(),
                NewAnchorLocation.BOTTOM_LEFT_CENTERED,
                g2d.getFont());
        // The bounds width is divided by 1.43, the factor passed to prepareGraphics2D, and the
        // result is reused by getWidth and the underline. This runs before the fills, so they
        // already get a real width.
        if (_nbPixelsNom == -1)
        {
            _nbPixelsNom =
                    (int) Math.ceil(fontShape.getBounds(g2d).getWidth()
                            / 1.43);
        }
        if(opaque)
        {
            g2d.setColor(Color.WHITE);      
            g2d.fillRect(_x, _y, getWidth(), getHeight()+2);
            g2d.setColor(Color.BLACK);
        }
        if (_selected)
        {
            g2d.setColor(Color.GREEN.darker());
            g2d.fillRect(_x, _y, getWidth(), getHeight() + 2);
            g2d.setColor(Color.BLACK);
        }

        if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING)
        {
            fontShape.prepareGraphics2D(g2d, 1.43);
            fontShape.fill(g2d);
            fontShape.restoreGraphics2D(g2d);
        }
        else
        {
            Font previousFont = g2d.getFont();
            g2d.setFont(fontShape.getResultingFont());
            g2d.drawString(
                    fontShape.getString(),
                    fontShape.getResultingOriginX(),
                    fontShape.getResultingOriginY());
            g2d.setFont(previousFont);
        }
        if (_underlined)
        {
            // The underline runs 2 pixels below the block's height, for example at _y+18 for size
            // 14, and spans the measured text width.
            g2d.drawLine(_x, _y + getHeight() + 2, _x + _nbPixelsNom, _y
                    + getHeight() + 2);
        }
        g2d.setFont(font);
    }

    @Override
    public int getHeight()
    {
        // Font size plus 2, for example 16 for size 14; the background fills add 2 more pixels
        // below.
        return _size + 2;
    }

    @Override
    public int getWidth()
    {
        return _nbPixelsNom;
    }
}
