/*
 * Draws an image scaled by one ratio and framed in black, or a 300-by-300 crossed box when no
 * image was given. setScale fits the image inside a limit without enlarging it. Size, selection
 * outline and drawing all use that same ratio.
 */
package evrilio.talren.gui.print.block;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import evrilio.talren.gui.print.StringDrawingMethod;

public class PictureBlock extends AbstractBlock {

    private final Image _image;
    /**
     * Applied to both axes. Stays 1 until setScale is called.
     */
    private double _ratio = 1;

    public PictureBlock(String nom, Image image) {
        super(nom);
        _image = image;
    }

    /**
     * Each axis keeps ratio 1 unless the image exceeds that limit, and the smaller ratio wins.
     * Example: an 800 by 400 image into 400 by 400 gives 0.5 and 1, so 0.5, which becomes 0.501
     * after the final factor.
     */
    public void setScale(int maxX, int maxY) {
        if (_image != null) {
            double ratioX = 1;
            double ratioY = 1;

            // Image reports -1 while a size is unknown; -1 never exceeds the limit, so that axis
            // keeps ratio 1.
            if (_image.getHeight((img, infoflags, x, y, width, height) -> false) > maxY) {
                ratioY = (double) maxY / _image.getHeight((img, infoflags, x, y, width, height) -> false);
            }
            if (_image.getWidth((img, infoflags, x, y, width, height) -> false) > maxX) {
                ratioX = (double) maxX / _image.getWidth((img, infoflags, x, y, width, height) -> false);
            }
            if (ratioX < ratioY) {
                _ratio = ratioX;
            } else {
                _ratio = ratioY;

            }
            _ratio *= 1.002;
        }
    }

    @Override
    public void drawBlock(Graphics2D g2d, StringDrawingMethod stringDrawingMethod) {
        if (_selected) {
            g2d.setColor(Color.GREEN.darker());
            if (_image != null) {
                g2d.fill(new Rectangle2D.Double(_x - 6 * _ratio, _y - 6 * _ratio, (_image.getWidth((img, infoflags, x, y, width, height) -> false) + 12) * _ratio, (_image.getHeight((img, infoflags, x, y, width, height) -> false) + 12) * _ratio));
            }
            g2d.setColor(Color.BLACK);
        }

       if (_image != null) {
            // A black rectangle 2 scaled units larger on each side, drawn before the image so it
            // shows as a frame.
            g2d.fill(new Rectangle2D.Double(_x - 2 * _ratio, _y - 2 * _ratio, (_image.getWidth((img, infoflags, x, y, width, height) -> false) + 4) * _ratio, (_image.getHeight((img, infoflags, x, y, width, height) -> false) + 4) * _ratio));

            // Translate first, then scale, so the top-left corner stays at (_x, _y) while the size
            // is multiplied by the ratio.
            AffineTransform affineTransform = AffineTransform.getTranslateInstance(_x, _y);
            affineTransform.concatenate(AffineTransform.getScaleInstance(_ratio,_ratio));
            g2d.drawImage(_image, affineTransform, null);
        } else {
            g2d.draw(new Rectangle2D.Double(_x, _y, getWidth(), getHeight()));
            g2d.draw(new Line2D.Double(_x, _y, _x + getWidth(), _y + getHeight()));
            g2d.draw(new Line2D.Double(_x + getWidth(), _y, _x, _y + getHeight()));
        }
    }

    @Override
    public int getHeight() {
        if (_image != null) {
            // Adds 4 to the scaled height; the cast truncates.
            return (int) (_image.getHeight((img, infoflags, x, y, width, height) -> false) * _ratio + 4);
        } else {
            return 300;
        }
    }

    @Override
    public int getWidth() {
        if (_image != null) {
            return (int) (_image.getWidth((img, infoflags, x, y, width, height) -> false) * _ratio + 4);
        } else {
            return 300;
        }
    }
}
