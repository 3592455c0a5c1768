/*
 * Prints an image as a block with its name as a caption beneath it. setScale picks one uniform
 * scale factor, which getWidth, getHeight and drawBlock all apply, so it must be called before
 * layout to take effect. When the image is null, the block is a fixed 300×300 box crossed by both
 * diagonals.
 */
package evrilio.talren.gui.print.block;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.StringDrawingMethod;

public class ThumbnailBlock extends AbstractBlock
{
    private final BufferedImage _image;
    /**
     * Uniform scale factor; it stays at 1 unless setScale shrinks it.
     */
    private double _ratio = 1;
    public ThumbnailBlock(String nom, BufferedImage image)
    {
        super(nom);
        _image = image;
    }
    @Override
    public int getWidth()
    {
        if (_image != null)
        {
            // Scaled width plus 4 pixels for the frame, for example 800×0.5+4 = 404.
            return (int)(_image.getWidth() * _ratio + 4);
        }
        else
        {
            return 300;
        }
    }
    @Override
    public int getHeight()
    {
        if (_image != null)
        {
            // Scaled height plus 14 pixels, which leaves room for the frame and the caption below
            // the image.
            return (int)(_image.getHeight() * _ratio + 14);
        }
        else
        {
            return 300;
        }
        
    }
    @Override
    public void drawBlock(Graphics2D g2d,
            StringDrawingMethod stringDrawingMethod)
    {
        if(_selected)
        {
            g2d.setColor(Color.GREEN.darker());      
            if (_image != null)
            {
                // The selection highlight extends about 6 scaled pixels beyond the image and is
                // drawn only when there is an image.
                g2d.fill(new Rectangle2D.Double(
                        _x-6*_ratio,_y - 6*_ratio, 
                        (_image.getWidth() + 12) * _ratio,
                        _image.getHeight() * _ratio +18));
            }
            g2d.setColor(Color.BLACK);
        }
        if (_image != null)
        {
            // The frame is filled in the current colour just around the image, and the image is
            // then drawn over it, leaving a border about 2 scaled pixels wide.
            g2d.fill(new Rectangle2D.Double(_x-2*_ratio,_y - 2*_ratio, 
                    (_image.getWidth() + 4) * _ratio,
                    (_image.getHeight() + 4) * _ratio));
            // Translate is applied first and then scale, so the image's top-left stays at (_x, _y)
            // while its size is multiplied by _ratio.
            AffineTransform at = AffineTransform.getTranslateInstance(_x, _y);
            at.concatenate(AffineTransform.getScaleInstance(_ratio, _ratio));
            g2d.drawImage(_image, at, null);
        }
        else
        {
            g2d.draw(new Rectangle2D.Double(_x, _y, getWidth(), getHeight()));
            g2d.draw(new Line2D.Double(_x, _y, _x + getWidth(), _y + getHeight()));
            g2d.draw(new Line2D.Double(_x + getWidth(), _y, _x, _y + getHeight()));
        }
        g2d.setFont(PrintConstants.ARIAL_BOLD_10);
        // The caption is anchored at the bottom of the block's height, below the image.
        NewAdaptiveFontShape fontShape = 
            new NewAdaptiveFontShape(
                _nom,
                _x,
                _y + getHeight(),
                NewAnchorLocation.BOTTOM_LEFT_CENTERED,
                g2d.getFont());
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
    }
    /**
     * Only ever shrinks: each axis keeps 1 unless the image exceeds its limit, and the smaller
     * ratio is kept so both limits hold. For example, an 800×600 image with limits 400×400 gives
     * ratioX 0.5 and ratioY 0.667, so the scale is 0.5. A null image leaves _ratio unchanged.
     */
    public void setScale(int maxX, int maxY)
    {
        if (_image != null)
        {
            double ratioX = 1d;
            double ratioY = 1d;
            
            if (_image.getHeight() > maxY)
            {
                ratioY = (double)maxY / (double)_image.getHeight();
            }
            if (_image.getWidth() > maxX)
            {
                ratioX = (double)maxX / (double)_image.getWidth();
            }
            
            if (ratioX < ratioY)
            {
                _ratio = ratioX;
            }
            else
            {
                _ratio = ratioY;
            }
        }
    }  
}
