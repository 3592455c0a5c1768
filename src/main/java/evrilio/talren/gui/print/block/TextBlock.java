package evrilio.talren.gui.print.block;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.StringTokenizer;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.StringDrawingMethod;

public class TextBlock extends AbstractBlock
{
    /**
     * Always holds at least one entry, because every constructor branch adds a line or "N/A";
     * drawBlock relies on this when it reads index 0.
     */
    private List2<String> _valeur;
    /**
     * Width of the label column, or -1 until the first draw measures it; the value column starts
     * at this offset.
     */
    private int _nbPixelsNom = -1;
    /**
     * Widest label-plus-value width, or -1 until the first draw; it is not recomputed if the text
     * or fonts change later.
     */
    private int _tailleTotale = -1;
    private final boolean opaque;
    public TextBlock(String nom, String valeur)
    {
        this(nom, valeur, false);
    }
    
    public TextBlock(String nom, String valeur, boolean opaque)
    {
        super(nom);
        this.opaque = opaque;
        _valeur = new SmartList<String>();
        // A null or blank value prints as "N/A" rather than an empty line.
        if (valeur == null || valeur.trim().isEmpty())
        {
            _valeur.add("N/A");
        }
        else
        {
            valeur = Tools.convertToPretty(valeur);
            // Each "§" starts a new printed line. A value made only of separators yields no
            // tokens, so the size check below falls back to "N/A".
            if (valeur.contains("§"))
            {
                StringTokenizer stringTokenizer =
                        new StringTokenizer(valeur, "§");
                while (stringTokenizer.hasMoreTokens())
                {
                    _valeur.add(stringTokenizer.nextToken());
                }
                if (_valeur.size() == 0)
                {
                    _valeur.add("N/A");
                }
            }
            else
            {
                _valeur.add(valeur);
            }
        }
    }

    @Override
    public synchronized void drawBlock(Graphics2D g2d,
            StringDrawingMethod stringDrawingMethod)
    {
        /*
         * dessine le bloc.
         */

        String ch = _nom + " : ";
        // The font must be set before the shape is built, because the shape takes g2d.getFont().
        g2d.setFont(PrintConstants.ARIAL_BOLD_10);
        NewAdaptiveFontShape titleFontShape = new NewAdaptiveFontShape(
                ch,
                _x,
                _y + 12,
                NewAnchorLocation.BOTTOM_LEFT_CENTERED,
                g2d.getFont());
        if (_nbPixelsNom == -1)
        {
            // The measured width is divided by 1.43, the same factor later passed to
            // prepareGraphics2D, and then 4 pixels of gap are added; for example, a bounds width
            // of 100 gives ceil(69.93)+4 = 74.
            _nbPixelsNom = (int)(Math.ceil(
                    titleFontShape.getBounds(g2d).getWidth()/
                        1.43)+4);
        }
        g2d.setFont(PrintConstants.ARIAL_PLAIN_10);
        //calcul de la forme et position de chaque chaine de valeurs
        NewAdaptiveFontShape[] valuesFontShapes =
            new NewAdaptiveFontShape[_valeur.size()];
        for (int i = 0; i < valuesFontShapes.length; i++)
        {
            // Line i sits at _y+12+i*12, so with three lines the last one is anchored at _y+36,
            // matching getHeight's 36.
            valuesFontShapes[i] = new NewAdaptiveFontShape(
                    _valeur.get(i),
                    _x + _nbPixelsNom,
                    _y + 12 + i * 12,
                    NewAnchorLocation.BOTTOM_LEFT_CENTERED,
                    g2d.getFont());
        }

        if (_tailleTotale == -1)
        {
            int tailleMax = _nbPixelsNom + (int)(Math.ceil(
                    valuesFontShapes[0].getBounds(g2d).getWidth()
                        / 1.43));
            for (int i = 1; i < _valeur.size(); i++)
            {
                if (_tailleTotale == -1)
                {
                    int taille = _nbPixelsNom + (int)(Math.ceil(
                            valuesFontShapes[i].getBounds(g2d).getWidth()
                                / 1.43));
                    if (taille > tailleMax)
                    {
                        tailleMax = taille;
                    }
                }
            }
            _tailleTotale = tailleMax;
        }

        // The background fills are painted before any text so they do not cover it; the selection
        // fill is painted after the opaque one and wins.
        if(opaque)
        {
            g2d.setColor(Color.WHITE);      
            g2d.fillRect(_x, _y, getWidth(), getHeight()+2);
            g2d.setColor(Color.BLACK);
        }
        if(_selected)
        {
            g2d.setColor(Color.GREEN.darker());      
            g2d.fillRect(_x, _y, getWidth(), getHeight()+2);
            g2d.setColor(Color.BLACK);
        }
        if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING)
        {
            titleFontShape.prepareGraphics2D(g2d, 1.43);
            titleFontShape.fill(g2d);
            titleFontShape.restoreGraphics2D(g2d);
        }
        else
        {
            Font previousFont = g2d.getFont();
            g2d.setFont(titleFontShape.getResultingFont());
            g2d.drawString(
                    titleFontShape.getString(), 
                    titleFontShape.getResultingOriginX(), 
                    titleFontShape.getResultingOriginY());
            g2d.setFont(previousFont);
        }
        for (int i = 0; i < valuesFontShapes.length; i++)
        {
            if (stringDrawingMethod == StringDrawingMethod.GLYPH_DRAWING)
            {
                valuesFontShapes[i].prepareGraphics2D(g2d, 1.43);
                valuesFontShapes[i].fill(g2d);
                valuesFontShapes[i].restoreGraphics2D(g2d);
            }
            else
            {
                Font previousFont = g2d.getFont();
                g2d.setFont(valuesFontShapes[i].getResultingFont());
                g2d.drawString(
                        valuesFontShapes[i].getString(), 
                        valuesFontShapes[i].getResultingOriginX(), 
                        valuesFontShapes[i].getResultingOriginY());
                g2d.setFont(previousFont);
            }
        }
    }

    @Override
    public int getHeight()
    {
        // 12 pixels per value line, for example 36 for three lines; the fills above add 2 pixels
        // below this.
        return 12 * _valeur.size();
    }

    @Override
    public int getWidth()
    {
        return _tailleTotale;
    }
}
