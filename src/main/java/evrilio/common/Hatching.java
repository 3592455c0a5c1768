package evrilio.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Name: Hatching<br>
 * Description: paint of diagonal lines over a background colour, used to mark a selected or
 * special zone. The lines are laid in screen pixels, so they keep the same spacing whatever the
 * zoom, and they start from the lower left corner of the paint zone, so they do not move when
 * the zone is resized upward or rightward.
 */
public class Hatching implements Paint
{
    /**
     * Distance between two lines, in pixels along an axis
     */
    private static final int SPACING = 8;

    /**
     * Thickness of a line, in pixels along an axis
     */
    private static final int THICKNESS = 2;

    /**
     * Only the height is kept, because the lines are anchored at the bottom of the zone; the width
     * never matters.
     */
    private final int zoneHeight;
    private final int backgroundRGB;
    private final int hatchingRGB;
    private final boolean crossed;
    private final int transparency;

    /**
     * Constructs a hatching
     * @param paintZoneDimensions dimensions of the zone painted in (the panel)
     * @param backgroundColor colour between the lines
     * @param hatchingColor colour of the lines
     * @param crossed true to cross the lines going up to the right with lines going down to the
     * right, false for lines going up to the right only
     */
    public Hatching(Dimension paintZoneDimensions, Color backgroundColor, Color hatchingColor, boolean crossed)
    {
        this.zoneHeight = paintZoneDimensions.height;
        this.backgroundRGB = backgroundColor.getRGB();
        this.hatchingRGB = hatchingColor.getRGB();
        this.crossed = crossed;
        // OPAQUE only when both colours have full alpha, so nothing under the paint needs to be
        // blended.
        this.transparency = backgroundColor.getAlpha() == 255 && hatchingColor.getAlpha() == 255 ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
    }

    @Override
    public int getTransparency() { return transparency; }

    @Override
    public PaintContext createContext(ColorModel colorModel, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform affineTransform, RenderingHints hints)
    {
        return new PaintContext()
        {
            @Override
            public void dispose() {}

            @Override
            public ColorModel getColorModel() { return ColorModel.getRGBdefault(); }

            @Override
            public Raster getRaster(int x, int y, int width, int height)
            {
                // The default RGB model packs one ARGB int per pixel, which is what the int array
                // below holds.
                WritableRaster raster = getColorModel().createCompatibleWritableRaster(width, height);
                int[] pixels = new int[width * height];
                for(int j = 0; j < height; j++)
                {
                    for(int i = 0; i < width; i++)
                    {
                        // The raster's device coordinates are used as they are. The transform and
                        // bounds given to createContext are never applied, so the spacing stays in
                        // pixels at any zoom.
                        pixels[j * width + i] = isOnLine(x + i, y + j) ? hatchingRGB : backgroundRGB;
                    }
                }
                raster.setDataElements(0, 0, width, height, pixels);
                return raster;
            }
        };
    }

    /**
     * Tells if a pixel of the paint zone is on a line
     * @param x abscissa of the pixel in the zone
     * @param y ordinate of the pixel in the zone (downward)
     * @return true if the pixel takes the colour of the lines
     */
    boolean isOnLine(int x, int y)
    {
        // Height above the zone's bottom: lines going up to the right have a constant x - height.
        int heightAboveBottom = zoneHeight - 1 - y;
        // floorMod keeps the result in 0..7 when x - height is negative, where % would give
        // negatives below 2 and stripe the wrong pixels. With zoneHeight 100: (0, 99) and (1, 98)
        // are on a line, and (2, 99) is not.
        if(Math.floorMod(x - heightAboveBottom, SPACING) < THICKNESS) return true;
        // Lines going down to the right have a constant x + height.
        return crossed && Math.floorMod(x + heightAboveBottom, SPACING) < THICKNESS;
    }
}
