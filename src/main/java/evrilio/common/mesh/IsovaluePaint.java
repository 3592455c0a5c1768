package evrilio.common.mesh;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import evrilio.common.ComparableAffineTransform;
import evrilio.common.List2;
import evrilio.common.SmartList;

/**
 * Name: IsovaluePaint<br>
 * Description: paint of the continuous isovalue gradient of a container: each pixel takes the
 * gradient colour of the value interpolated in the isovalue triangle it falls in, and stays
 * transparent outside every triangle. It paints shapes given in returned coordinates (y pointing
 * downward, see {@link ComparableAffineTransform#RETURNING_TRANSFORM}), such as
 * {@link IsovalueZoneMap#getReturnedTotalArea()}.
 */
public class IsovaluePaint implements Paint
{
    /**
     * Container whose triangles and gradient are painted
     */
    private final IsovalueContainer container;

    /**
     * Constructs the isovalue paint of a container
     * @param container container of the isovalue triangles
     */
    public IsovaluePaint(IsovalueContainer container)
    {
        // The container is kept, not its triangles, so each createContext reads the triangles and
        // gradient of that moment.
        this.container = container;
    }

    /**
     * Pixels outside every triangle stay at 0, fully transparent, so the paint is never opaque.
     */
    @Override
    public int getTransparency() { return Transparency.TRANSLUCENT; }

    @Override
    public PaintContext createContext(ColorModel colorModel, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform affineTransform, RenderingHints hints)
    {
        // Device pixels are brought back to real coordinates: device to returned, then returned
        // to real (the returning transform is its own inverse).
        AffineTransform deviceToReal = new AffineTransform(ComparableAffineTransform.RETURNING_TRANSFORM);
        boolean invertible = true;
        // A non-invertible transform, such as a zero scale, leaves the triangle list empty, so
        // every pixel stays transparent instead of the painting failing.
        try
        {
            deviceToReal.concatenate(affineTransform.createInverse());
        }
        catch(NoninvertibleTransformException e)
        {
            invertible = false;
        }
        List2<IsovalueTriangle> triangles = new SmartList<>();
        // Without a gradient, getColorAt would give null for every pixel, so no triangle is copied
        // and the tiles are left transparent.
        if(invertible && container.getGradientManager() != null)
        {
            for(IsovalueTriangle triangle : container.getIsovalueTriangles()) triangles.add(triangle);
        }
        return new IsovaluePaintContext(deviceToReal, triangles);
    }

    /**
     * Context computing the pixels of one painting
     */
    private static final class IsovaluePaintContext implements PaintContext
    {
        private final AffineTransform deviceToReal;
        private final List2<IsovalueTriangle> triangles;

        IsovaluePaintContext(AffineTransform deviceToReal, List2<IsovalueTriangle> triangles)
        {
            this.deviceToReal = deviceToReal;
            this.triangles = triangles;
        }

        @Override
        public void dispose() {}

        @Override
        public ColorModel getColorModel() { return ColorModel.getRGBdefault(); }

        @Override
        public Raster getRaster(int x, int y, int width, int height)
        {
            // The default RGB model packs ARGB into one int per pixel, which is the layout
            // setDataElements takes from the array below, row after row.
            WritableRaster raster = getColorModel().createCompatibleWritableRaster(width, height);
            // A new array is all zero, which is transparent in the ARGB model.
            int[] pixels = new int[width * height];

            // Only the triangles meeting the tile are searched.
            Rectangle2D tileBounds = deviceToReal.createTransformedShape(new Rectangle(x, y, width, height)).getBounds2D();
            List2<IsovalueTriangle> candidates = new SmartList<>();
            for(IsovalueTriangle triangle : triangles)
            {
                // Only the bounding boxes are compared; the exact test is made per pixel with
                // contains.
                if(getBounds(triangle).intersects(tileBounds)) candidates.add(triangle);
            }

            if(!candidates.isEmpty())
            {
                Point2D.Double devicePoint = new Point2D.Double();
                Point2D.Double realPoint = new Point2D.Double();
                IsovalueTriangle lastTriangle = null;
                for(int j = 0; j < height; j++)
                {
                    for(int i = 0; i < width; i++)
                    {
                        // The centre of the pixel is looked up.
                        devicePoint.setLocation(x + i + 0.5, y + j + 0.5);
                        deviceToReal.transform(devicePoint, realPoint);
                        // Neighbouring pixels usually fall in the same triangle, so the last one
                        // found, kept across rows too, is tried before the linear search.
                        IsovalueTriangle triangle = lastTriangle != null && lastTriangle.contains(realPoint.x, realPoint.y)
                            ? lastTriangle : findTriangle(candidates, realPoint.x, realPoint.y);
                        // No triangle holds this pixel, so it stays transparent and lastTriangle
                        // is kept for the next pixel.
                        if(triangle == null) continue;
                        lastTriangle = triangle;
                        Color color = triangle.getColorAt(realPoint.x, realPoint.y);
                        if(color != null) pixels[j * width + i] = color.getRGB();
                    }
                }
            }

            raster.setDataElements(0, 0, width, height, pixels);
            return raster;
        }

        private static IsovalueTriangle findTriangle(List2<IsovalueTriangle> candidates, double x, double y)
        {
            // A point on a shared edge lies in both triangles through the edge tolerance; the
            // first one in list order is taken.
            for(IsovalueTriangle triangle : candidates) if(triangle.contains(x, y)) return triangle;
            return null;
        }

        private static Rectangle2D getBounds(IsovalueTriangle triangle)
        {
            double minX = Math.min(triangle.getPoint1().getX(), Math.min(triangle.getPoint2().getX(), triangle.getPoint3().getX()));
            double maxX = Math.max(triangle.getPoint1().getX(), Math.max(triangle.getPoint2().getX(), triangle.getPoint3().getX()));
            double minY = Math.min(triangle.getPoint1().getY(), Math.min(triangle.getPoint2().getY(), triangle.getPoint3().getY()));
            double maxY = Math.max(triangle.getPoint1().getY(), Math.max(triangle.getPoint2().getY(), triangle.getPoint3().getY()));
            // A zero width or height would make intersects fail for a flat bounding box.
            return new Rectangle2D.Double(minX, minY, Math.max(maxX - minX, Double.MIN_VALUE), Math.max(maxY - minY, Double.MIN_VALUE));
        }
    }
}
