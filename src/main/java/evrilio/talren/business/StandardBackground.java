/*
 * Loads an image file to serve as a project's background and keeps its placement: an origin that
 * is the upper left corner, a scale per axis, an enabled flag and a brightness threshold. From
 * these it derives the image that is shown, in which pixels at or below the threshold become fully
 * transparent. Each setter reports a real change to the project through setAsModified before
 * storing the value, and the threshold setter also rebuilds the shown image. Selection areas are
 * built from the four corners worked out from the origin, the image size and the scales. XML
 * export writes the state, and the nested importer rebuilds it through the constructor, then
 * writes the fields directly and recomputes the shown image last.
 */
package evrilio.talren.business;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.imageio.ImageIO;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.selectionbounds.ShapeSelectionBounds;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * The raw image is fixed at construction, while the usable image is derived from the raw image and
 * the threshold, so it has to be rebuilt whenever the threshold changes.
 */
public class StandardBackground implements Background, XMLExportable<StandardBackground, StandardBackground.StandardBackgroundImporter> {

    /**
     * Never null, because the constructor rejects null; export writes its absolute path.
     */
    private final File imageFile;

    /**
     * The upper left corner of the image frame, which getOriginAsOriginalPoint hands out by
     * reference while getOrigin hands out a copy; with positive scales the other corners lie at
     * larger x and smaller y.
     */
    private final java.awt.geom.Point2D origin;

    /**
     * Receives setAsModified from each setter and supplies the snap step used to size the
     * selection areas.
     */
    private final Project project;

    private boolean enabled;

    /**
     * Either the decoded file or Image.NULL_IMAGE when reading fails; its pixel size sets the
     * reported width and height and the corner positions.
     */
    private final java.awt.image.BufferedImage rawImage;

    /**
     * The same object as rawImage while the threshold is negative, otherwise a new premultiplied
     * ARGB copy.
     */
    private java.awt.image.BufferedImage usableImage;

    /**
     * A negative value (default -1) turns transparency off; any other value is compared with HSB
     * brightness in 0..1, so 0.5 makes every pixel with brightness up to 0.5 transparent.
     */
    private double transparencyThreshold;

    /**
     * World units per image pixel along x: a 200 px wide image at xScale 0.5 spans 100 units;
     * yScale does the same along y.
     */
    private double xScale;

    private double yScale;

    /**
     * @param imageFile
     *            file defining the image to be used
     * @param project
     *            the project this background will be associated to
     */
    public StandardBackground(final Project project, final File imageFile) {
        this.project = project;
        // The project is stored before this check but no other field is, so a null file fails at
        // once with IllegalArgumentException.
        if (imageFile == null) {
            throw new IllegalArgumentException("Image file must be not null");
        }
        this.imageFile = imageFile;
        // The frame starts at (0,0) with one world unit per pixel on each axis.
        this.origin = new Point2D.Double();
        this.yScale = 1D;
        this.xScale = 1D;
        this.enabled = true;
        BufferedImage temporaryImage;
        try {
            // ImageIO.read returns null when no registered reader accepts the file; both that case
            // and any exception fall back to Image.NULL_IMAGE, so the object is still built and
            // isNullImage reports the failure.
            temporaryImage = ImageIO.read(imageFile);
            if (temporaryImage == null) {
                Common.getLogger().warn("Image \"" + imageFile.getAbsolutePath() + "\" cannot be read !");
                temporaryImage = Image.NULL_IMAGE;
            }
        } catch (final Exception exception) {
            Common.getLogger().warn("Image \"" + imageFile.getAbsolutePath() + "\" cannot be read !");
            temporaryImage = Image.NULL_IMAGE;
        }
        this.rawImage = temporaryImage;
        // The threshold has to be set before prepareUsableImage runs, since that method reads it;
        // at -1 the usable image is simply the raw one.
        this.transparencyThreshold = -1D;
        this.usableImage = this.prepareUsableImage();
    }

    /**
     * Returns the raw image untouched while the threshold is negative; otherwise it makes each
     * pixel either fully opaque or fully transparent according to its brightness.
     */
    private BufferedImage prepareUsableImage() {
        if (this.transparencyThreshold < 0D) {
            return this.rawImage;
        }
        System.out.println(this.rawImage.toString());
        final Raster sourceRaster = this.rawImage.getRaster();
        // getRGB turns any source image type into one packed ARGB int per pixel in row order,
        // which is the same pixel order as the result raster.
        final int[] sourceData = this.rawImage.getRGB(0, 0, sourceRaster.getWidth(), sourceRaster.getHeight(),
                null, 0, sourceRaster.getWidth());
        // A new image of the same size; with this type the raster gives four samples per pixel.
        final BufferedImage result = new BufferedImage(this.rawImage.getWidth(), this.rawImage.getHeight(),
                BufferedImage.TYPE_INT_ARGB_PRE);
        final WritableRaster resultRaster = result.getRaster();
        // Passing null lets the raster allocate an array of width × height × 4 ints.
        final int[] resultData = resultRaster.getPixels(0, 0, resultRaster.getWidth(), resultRaster.getHeight(),
                (int[]) null);
        int sourceIndex = 0;
        for (int i = 0; i < resultData.length; i += 4) {
            if (i == 16000000) {
                System.out.println(sourceIndex + " " + Integer.toHexString(sourceData[sourceIndex]));
            }
            // Each source pixel is one packed default RGB value, so the source index steps by 1
            // while the result index steps by 4. Brightness is the HSB value component, a float
            // in 0..1.
            final int red = (sourceData[sourceIndex] >> 16) & 0xFF;
            final int green = (sourceData[sourceIndex] >> 8) & 0xFF;
            final int blue = sourceData[sourceIndex] & 0xFF;
            final float brightness = Color.RGBtoHSB(red, green, blue, null)[2];
            final int alpha;
            // For example, mid grey (128,128,128) has brightness 128/255 ≈ 0.502: with threshold
            // 0.5 it stays opaque, with 0.6 it turns transparent. A threshold of 1 or more makes
            // every pixel transparent.
            if (brightness <= this.transparencyThreshold) {
                alpha = 0;
            } else {
                alpha = 255;
            }
            // The result raster holds red, green, blue then alpha; the colours are premultiplied
            // by alpha as the image type requires.
            resultData[i] = red * alpha / 255;
            resultData[i + 1] = green * alpha / 255;
            resultData[i + 2] = blue * alpha / 255;
            resultData[i + 3] = alpha;
            sourceIndex += 1;
            if (i == 16000000) {
                System.out.println(i + " " + resultData[i] + " " + resultData[i+1] + " " + resultData[i+2] + " " + resultData[i+3]);
            }
        }
        // All samples are written back in one call after the loop has filled the array.
        resultRaster.setPixels(0, 0, resultRaster.getWidth(), resultRaster.getHeight(), resultData);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Project getProject() {
        return this.project;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getImageFile() {
        return this.imageFile;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.awt.Image getUsableImage() {
        return this.usableImage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.awt.geom.Point2D getOriginAsOriginalPoint() {
        // Returns the live field, so moving the returned point moves the background without any
        // setAsModified call.
        return this.origin;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.awt.geom.Point2D getOrigin() {
        // A fresh copy, so callers cannot move the background through it.
        return new Point2D.Double(this.origin.getX(), this.origin.getY());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getOriginX() {
        return this.origin.getX();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getOriginY() {
        return this.origin.getY();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOrigin(final java.awt.geom.Point2D origin) {
        if (origin == null) {
            throw new IllegalArgumentException("Origin must be not null");
        }
        // The project is marked modified only on a real change; setting equal coordinates is
        // silent, though the location is still written.
        if ((this.origin.getX() != origin.getX()) || (this.origin.getY() != origin.getY())) {
            this.project.setAsModified(this, null);
        }
        this.origin.setLocation(origin);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOrigin(final double x, final double y) {
        if ((this.origin.getX() != x) || (this.origin.getY() != y)) {
            this.project.setAsModified(this, null);
        }
        this.origin.setLocation(x, y);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOriginX(final double x) {
        // Only the x coordinate is compared and changed; y is carried over from the current
        // origin.
        if ((this.origin.getX() != x)) {
            this.project.setAsModified(this, null);
        }
        this.origin.setLocation(x, this.origin.getY());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOriginY(final double y) {
        if ((this.origin.getY() != y)) {
            this.project.setAsModified(this, null);
        }
        this.origin.setLocation(this.origin.getX(), y);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getXScale() {
        return this.xScale;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setXScale(final double xScale) {
        // No range check is made: a zero or negative scale is stored as given and feeds straight
        // into the corner positions.
        if (this.xScale != xScale) {
            this.project.setAsModified(this, null);
        }
        this.xScale = xScale;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getYScale() {
        return this.yScale;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setYScale(final double yScale) {
        if (this.yScale != yScale) {
            this.project.setAsModified(this, null);
        }
        this.yScale = yScale;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(final boolean enabled) {
        if (this.enabled != enabled) {
            this.project.setAsModified(this, null);
        }
        this.enabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getTransparencyThreshold() {
        return this.transparencyThreshold;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTransparencyThreshold(final double transparencyThreshold) {
        // Modification is reported only when the value differs.
        if (this.transparencyThreshold != transparencyThreshold) {
            this.project.setAsModified(this, null);
        }
        this.transparencyThreshold = transparencyThreshold;
        // Rebuilt after the field is assigned, so that prepareUsableImage sees the new threshold;
        // this happens even when the value is unchanged.
        this.usableImage = this.prepareUsableImage();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getImageWidth() {
        // The size in image pixels with no scale applied; for an unreadable file it is the size of
        // Image.NULL_IMAGE.
        return this.rawImage.getWidth();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getImageHeight() {
        return this.rawImage.getHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNullImage() {
        // An identity test against the shared fallback image that the constructor uses when
        // reading fails.
        return this.rawImage == Image.NULL_IMAGE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return Resource.getLabel("fond_carte");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getClassName() {
        return Resource.getLabel("fond_carte");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
        return new DefaultGraphicalBounds(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
        // Asks for the whole background: the filled frame plus the areas for every corner and
        // edge.
        return this.getSelectionBounds(paintInfo, BackgroundSelectionType.ALL_THE_BACKGROUND);
    }

    /**
     * Builds selection areas around the image frame: a circle at each corner and a band along each
     * edge, all with a radius equal to the snap step divided by the zoom factor, so they shrink in
     * world units as the zoom grows. For a corner or edge type it returns that one area alone; for
     * ALL_THE_BACKGROUND it combines the filled rectangle with all eight areas.
     */
    public SelectionBounds getSelectionBounds(final PaintInfo paintInfo, final BackgroundSelectionType selectionType) {

        final Point2D upperLeftCornerPoint = this.origin;
        // Example: origin (10, 50), an image of 200 × 100 px, xScale 0.5 and yScale 0.2 give upper
        // right (110, 50), lower left (10, 30) and lower right (110, 30).
        final Point2D upperRightCornerPoint = new Point2D.Double(this.origin.getX() + this.rawImage.getWidth() * this.xScale, this.origin.getY());
        final Point2D lowerLeftCornerPoint = new Point2D.Double(this.origin.getX(), this.origin.getY() - this.rawImage.getHeight() * this.yScale);
        final Point2D lowerRightCornerPoint = new Point2D.Double(this.origin.getX() + this.rawImage.getWidth() * this.xScale, this.origin.getY() - this.rawImage.getHeight() * this.yScale);
        // For example, a snap step of 5 at zoom factor 2 gives a radius of 2.5 world units.
        final double radius = this.project.getSnapToGeometryStep() / paintInfo.getZoomFactor();

        SelectionBounds upperLeftCornerBounds = null;
        SelectionBounds upperRightCornerBounds = null;
        SelectionBounds lowerLeftCornerBounds = null;
        SelectionBounds lowerRightCornerBounds = null;
        SelectionBounds upperEdgeBounds = null;
        SelectionBounds lowerEdgeBounds = null;
        SelectionBounds leftEdgeBounds = null;
        SelectionBounds rightEdgeBounds = null;
        // Each block builds its area for the whole background or for its own type, and returns at
        // once for its own type, so a single-type request builds nothing beyond the one area it
        // asked for.
        if ((selectionType == BackgroundSelectionType.ALL_THE_BACKGROUND) || (selectionType == BackgroundSelectionType.UPPER_LEFT_CORNER)) {
            // Upper left corner bounds
            upperLeftCornerBounds = new RoundSelectionBounds(upperLeftCornerPoint, radius);
            if (selectionType == BackgroundSelectionType.UPPER_LEFT_CORNER) {
                return upperLeftCornerBounds;
            }
        }
        if ((selectionType == BackgroundSelectionType.ALL_THE_BACKGROUND) || (selectionType == BackgroundSelectionType.UPPER_RIGHT_CORNER)) {
            // Upper right corner bounds
            upperRightCornerBounds = new RoundSelectionBounds(upperRightCornerPoint, radius);
            if (selectionType == BackgroundSelectionType.UPPER_RIGHT_CORNER) {
                return upperRightCornerBounds;
            }
        }
        if ((selectionType == BackgroundSelectionType.ALL_THE_BACKGROUND) || (selectionType == BackgroundSelectionType.LOWER_LEFT_CORNER)) {
            // Lower left corner bounds
            lowerLeftCornerBounds = new RoundSelectionBounds(lowerLeftCornerPoint, radius);
            if (selectionType == BackgroundSelectionType.LOWER_LEFT_CORNER) {
                return lowerLeftCornerBounds;
            }
        }
        if ((selectionType == BackgroundSelectionType.ALL_THE_BACKGROUND) || (selectionType == BackgroundSelectionType.LOWER_RIGHT_CORNER)) {
            // Lower right corner bounds
            lowerRightCornerBounds = new RoundSelectionBounds(lowerRightCornerPoint, radius);
            if (selectionType == BackgroundSelectionType.LOWER_RIGHT_CORNER) {
                return lowerRightCornerBounds;
            }
        }
        new AdaptiveStroke(2f * this.project.getSnapToGeometryStep(), BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL, paintInfo);
        if ((selectionType == BackgroundSelectionType.ALL_THE_BACKGROUND) || (selectionType == BackgroundSelectionType.UPPER_EDGE)) {
            // Upper edge bounds
            upperEdgeBounds = new SegmentSelectionBounds(upperLeftCornerPoint, upperRightCornerPoint, radius);
            if (selectionType == BackgroundSelectionType.UPPER_EDGE) {
                return upperEdgeBounds;
            }
        }
        if ((selectionType == BackgroundSelectionType.ALL_THE_BACKGROUND) || (selectionType == BackgroundSelectionType.LOWER_EDGE)) {
            // Lower edge bounds
            lowerEdgeBounds = new SegmentSelectionBounds(lowerLeftCornerPoint, lowerRightCornerPoint, radius);
            if (selectionType == BackgroundSelectionType.LOWER_EDGE) {
                return lowerEdgeBounds;
            }
        }
        if ((selectionType == BackgroundSelectionType.ALL_THE_BACKGROUND) || (selectionType == BackgroundSelectionType.LEFT_EDGE)) {
            // Left edge bounds
            leftEdgeBounds = new SegmentSelectionBounds(upperLeftCornerPoint, lowerLeftCornerPoint, radius);
            if (selectionType == BackgroundSelectionType.LEFT_EDGE) {
                return leftEdgeBounds;
            }
        }
        if ((selectionType == BackgroundSelectionType.ALL_THE_BACKGROUND) || (selectionType == BackgroundSelectionType.RIGHT_EDGE)) {
            // Right edge bounds
            rightEdgeBounds = new SegmentSelectionBounds(upperRightCornerPoint, lowerRightCornerPoint, radius);
            if (selectionType == BackgroundSelectionType.RIGHT_EDGE) {
                return rightEdgeBounds;
            }
        }
        // setFrameFromDiagonal orders the two corners itself, so the rectangle comes out right
        // even though the lower right corner has the smaller y.
        final Rectangle2D rectangle = new Rectangle2D.Double();
        rectangle.setFrameFromDiagonal(upperLeftCornerPoint, lowerRightCornerPoint);
        // For ALL_THE_BACKGROUND all eight areas have been built by this point and are combined
        // with the filled frame.
        return new CompoundSelectionBounds(new ShapeSelectionBounds(rectangle), upperLeftCornerBounds,
                upperRightCornerBounds, lowerLeftCornerBounds, lowerRightCornerBounds, upperEdgeBounds,
                lowerEdgeBounds, leftEdgeBounds, rightEdgeBounds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPaintName() {
        return Resource.getLabel("fond_plan");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlSet getControls(final ControlSet controlSet) {
        // The background adds no controls and returns the given set unchanged.
        return controlSet;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldResultFilesBeRemovedFor(final Situation situation, final Modification modification) {
        // Each of these invalidation queries returns false, so a change to the background never
        // discards a result file, shear values, an interstitial pressure mesh, combinations or
        // earth pressure diagrams.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldShearValuesBeClearedIn(final NailShearProfile nailShearProfile, final Modification modification) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(final Stage stage, final Modification modification) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldCombinationsBeClearedIn(final Situation situation, final Modification modification) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(final Situation situation, final Modification modification) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SmartElement exportToXML(final String elementName) {
        // The image is written as an absolute path, so on import it is looked up again at exactly
        // that path; the origin goes in as a child element and the other values as attributes.
        final SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", this.getClass().getSimpleName());
        element.setAttribute2("imageFile", this.imageFile.getAbsolutePath());
        element.addContent2(XMLUtils.exportToXML(this.origin, "origin"));
        element.setAttribute2("xScale", this.xScale);
        element.setAttribute2("yScale", this.yScale);
        element.setAttribute2("enabled", this.enabled);
        // Written even when it is -1, so transparency that is switched off survives a round trip.
        element.setAttribute2("transparencyThreshold", this.transparencyThreshold);
        return element;
    }

    public static class StandardBackgroundImporter implements XMLImporter<StandardBackground> {

        /**
         * {@inheritDoc}
         */
        @Override
        public StandardBackground importFromXML(final SmartElement element, final ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // Building through the constructor reads the image file again and falls back to the
            // null image if it can no longer be read; the project is taken from the container
            // entry named "project".
            final StandardBackground standardBackground = new StandardBackground((Project) referenceContainer.getReference("project"),
                    new File(element.getAttributeValue2("imageFile")));
            // The fields are assigned directly rather than through the setters, so loading reports
            // no modification to the project.
            standardBackground.origin.setLocation(XMLUtils.importPointFromXML(element.getChild2("origin")));
            standardBackground.xScale = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xScale");
            standardBackground.yScale = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "yScale");
            standardBackground.enabled = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled");
            // When the attribute is absent, the default -1 leaves transparency off.
            standardBackground.transparencyThreshold = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "transparencyThreshold", -1D);
            // This has to follow the threshold assignment, because the constructor built the
            // usable image with -1; without it a stored threshold would not be applied.
            standardBackground.usableImage = standardBackground.prepareUsableImage();
            return standardBackground;
        }

    }

}
