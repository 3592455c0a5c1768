/*
 * Supplies a Java2D Paint that repeats a single image as a pattern across any filled area. The
 * image comes either from a named pattern looked up by reflection or from a copied AWT image. Each
 * paint request gets a small context that builds rasters pixel by pixel. Tiling is anchored to
 * device coordinates, so the pattern does not move or scale with the user transform.
 */
package evrilio.talren.gui.painter;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import evrilio.talren.business.Pattern;
import evrilio.talren.gui.image.Image;

public class PatternPaint implements Paint {
    public PatternPaint(Pattern pattern) {
        BufferedImage tempImage = Image.NULL_IMAGE;

        // Reads the public static String field of Image whose name equals pattern.name(), then
        // loads that image. Any failure, such as a missing field, leaves the NULL_IMAGE fallback
        // in place.
        try { tempImage = Image.getImage((String)Image.class.getField(pattern.name()).get(null)); }
        catch (Exception e) { /* intentionally neglected */ }

        image = tempImage;
    }

    public PatternPaint(java.awt.Image image) {
        // The source width and height are taken with a null observer, so they must already be
        // known when this runs.
        this.image = new BufferedImage(image.getWidth(null), image.getHeight(null), TRANSLUCENT);

        Graphics2D g2 = this.image.createGraphics();
        // Drawing into a private buffer means later rasters are read from this copy rather than
        // from the caller's image.
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
    }

    @Override public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
        // The transform, bounds and hints are not used, so tiles keep their device-pixel size at
        // any zoom.
        return new PatternPaintContext(this);
    }

    @Override public int getTransparency() { return TRANSLUCENT; }


    private static class PatternPaintContext implements PaintContext {
        private PatternPaintContext(PatternPaint patternPaint) { this.patternPaint = patternPaint; }

        @Override public void dispose() {}

        /**
         * Matches the model used to create each raster in getRaster, so the pixel data and colour
         * model agree.
         */
        @Override public ColorModel getColorModel() { return patternPaint.image.getColorModel(); }

        /**
         * Returns a raster of the requested x, y, w and h, filled by tiling the image from the
         * device origin.
         */
        @Override public Raster getRaster(int x, int y, int w, int h) {
            BufferedImage img = patternPaint.image;
            Raster src = img.getRaster();
            WritableRaster raster = img.getColorModel().createCompatibleWritableRaster(w, h);
            int iw = img.getWidth(), ih = img.getHeight();
            // Reused as the transfer buffer across iterations, so each pixel copy does not
            // allocate a new array.
            Object pixel = null;
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    // floorMod wraps negative coordinates as well: with iw = 10, x + i = -3 maps
                    // to column 7, and 13 maps to column 3.
                    pixel = src.getDataElements(Math.floorMod(x + i, iw), Math.floorMod(y + j, ih), pixel);
                    raster.setDataElements(i, j, pixel);
                }
            }
            return raster;
        }


        private final PatternPaint patternPaint;
    }


    private final BufferedImage image;
}
