/*
 * Draws one compiled distributed load as a diagram: a row of legs between the load's two points,
 * each leg as long as the interpolated load value, joined by a line through their far ends.
 * Setters called before paint choose the paint mode, the source of the scale and the opacity.
 * paint then reads project, stage and situation state through ProjectUtils to decide whether the
 * load is hidden, drawn disabled or in the XQ colour, which angle to use, and whether to add a
 * name label and an XQ result label. Model y is negated throughout, and every size given in pixels
 * is divided by the zoom factor.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.function.DoubleSupplier;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.DistributedLoadUtils;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.XQValue;
import evrilio.talren.gui.TalrenFontPolicy;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

public class CompiledDistributedLoadPainter extends CompiledLoadPainter<CompiledDistributedLoad> {
    /**
     * The mode decides the colour family, since the interstitial and three water modes share one
     * colour, as well as the angle used and where the name label sits.
     */
    private CompiledDistributedLoadPaintMode paintMode = CompiledDistributedLoadPaintMode.PROJECT_LOAD;
    /**
     * By default every value is divided by the largest absolute distributed value from
     * DistributedLoadUtils, so all loads drawn with the default share one scale.
     */
    private DoubleSupplier maxValueProvider = () -> DistributedLoadUtils.getMaximumAbsoluteDistributedQ();
    /**
     * 255 leaves colours unchanged. Any other value is passed to Tools.getAlphaizedColor after
     * every setColor below.
     */
    private int opacity = 255;

    /**
     * Used for legs, arrow heads, the tail line and labels in the interstitial and water modes,
     * taking precedence over the enabled, XQ and selected-arrow colours. The dashed selection
     * overlays still use the selection colours.
     */
    private static final Color WATER_LOAD_COLOR = new Color(0, 162, 232);

    public CompiledDistributedLoadPainter(CompiledDistributedLoad compiledDistributedLoad) {
        super(compiledDistributedLoad);
    }

    /**
     * Each setter returns this so calls can be chained after the constructor.
     */
    public CompiledDistributedLoadPainter setPaintMode(CompiledDistributedLoadPaintMode paintMode) {
        this.paintMode = paintMode;
        return this;
    }

    public CompiledDistributedLoadPainter setMaxValueProvider(DoubleSupplier maxValueProvider) {
        this.maxValueProvider = maxValueProvider;
        return this;
    }

    public CompiledDistributedLoadPainter setOpacity(int opacity) {
        this.opacity = opacity;
        return this;
    }

    /**
     * Draws in layers: legs with arrow heads, the tail line, selection arcs, endpoint dots, then
     * labels. Later layers paint over earlier ones.
     */
    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
        double zoomFactor = paintInfo.getZoomFactor();
        boolean selected = paintInfo.getSelectedPaintable() == paintable;
        // A grouped load is checked through its group's signature, not its own. A null signature
        // counts as enabled.
        LoadSignature signature = paintable.getGroup() == null ? paintable.getSignature() : paintable.getGroup().getSignature();
        boolean enabled;
        if (signature == null) {
            enabled = true;
        } else if (ProjectUtils.getProject().getCurrentStage() != null) {
            // A disabled load is still drawn, in the disabled colour, while no situation is
            // selected.
            if (!ProjectUtils.getProject().getCurrentStage().isLoadEnabled(signature)) {
                // A disabled load is hidden once a situation is selected
                if (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
                    return;
                }
                enabled = false;
            } else {
                enabled = true;
            }
        } else {
            enabled = true;
        }

        boolean xq = false;
        // XQ display needs every link in the chain: a signature, a current stage with the load
        // enabled, and a current situation using a yield design method with XQ parametrical
        // analysis and the load enabled for XQ. The flag picks the XQ colour and enables the XQ
        // label at the end.
        if (signature != null && ProjectUtils.getProject().getCurrentStage() != null &&
                ProjectUtils.getProject().getCurrentStage().isLoadEnabled(signature) &&
                ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null &&
                ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() != null &&
                ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod().isYieldDesign() &&
                ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getParametricalAnalysis() == ParametricalAnalysis.XQ &&
                ProjectUtils.getProject().getCurrentStage().getCurrentSituation().isLoadEnabledForXQ(signature)) {
            xq = true;
        }

        // The first and last legs stand on the two load points (factor 0 and 1), so entries 0 and
        // legCount - 1 of both arrays are reused later for the tail line, arcs and labels.
        int legCount = DistributedLoadUtils.getLegCount(paintable, paintInfo);
        Point2D[] headPoints = new Point2D[legCount];
        Point2D[] tailPoints = new Point2D[legCount];
        // Read once per paint call, so every leg uses the same scale.
        double maxAbsQ = this.maxValueProvider.getAsDouble();
        double realAngleToUse;
        // Earth pressure, interstitial and water loads always use their own angle. A project load
        // uses it only in a wall calculation or under yield design. Angles are in degrees,
        // counter-clockwise from +x as seen on screen, the same convention Arc2D uses below.
        if (paintMode == CompiledDistributedLoadPaintMode.INTERSTITIAL_PRESSURE_LOAD ||
                paintMode == CompiledDistributedLoadPaintMode.ACTIVE_EARTH_PRESSURE_LOAD ||
                paintMode == CompiledDistributedLoadPaintMode.PASSIVE_EARTH_PRESSURE_LOAD ||
                paintMode == CompiledDistributedLoadPaintMode.UPSTREAM_WATER_LOAD ||
                paintMode == CompiledDistributedLoadPaintMode.DOWNSTREAM_WATER_LOAD ||
                paintMode == CompiledDistributedLoadPaintMode.BASE_WATER_LOAD) {
            realAngleToUse = paintable.getAngle();
        } else if (ProjectUtils.getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION &&
                ProjectUtils.getProject().getCurrentStage() != null &&
                ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null &&
                ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getWallStabilityCalculationType().isWallCalculation()) {
            realAngleToUse = paintable.getAngle();
        } else {
            // Outside yield design, project loads are drawn vertically
            if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
                realAngleToUse = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() != null &&
                        ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod().isYieldDesign() ?
                        paintable.getAngle() : 90.;
            } else {
                // With no current situation, the project's default calculation method decides
                // instead.
                realAngleToUse = ProjectUtils.getProject().getDefaultCalculationMethod().isYieldDesign() ? paintable.getAngle() : 90.;
            }
        }
        AdaptiveStroke normalStroke;
        // Thumbnails use a fixed thin stroke and never show the wider selected stroke.
        if (thumbnailDrawing) {
            normalStroke = new AdaptiveStroke(0.5f, paintInfo);
        } else {
            normalStroke = new AdaptiveStroke(selected ? 2.2f : 0.8f, paintInfo);
        }
        // Dashed pattern of 9 on, 7 off, drawn over a selected load's legs and tail line in the
        // selection colour.
        AdaptiveStroke hyphenStroke = new AdaptiveStroke(2.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[]{9f, 7f}, 0f, true, paintInfo);
        double realQ1 = paintable.getQ1();
        double realQ2 = paintable.getQ2();
        for (int i = 0; i < legCount; i++) {
            // factor runs from 0 at the first leg to 1 at the last. With 5 legs, i = 2 gives 0.5.
            double factor = (double) i / (legCount - 1);
            double inverseFactor = 1 - factor;
            // Linear interpolation of the two end values, divided by the scale. For example, q1 =
            // 20, q2 = 10 and maxAbsQ = 40 give 0.5 at the first leg, 0.375 at factor 0.5 and 0.25
            // at the last.
            double currentQ = realQ1 / maxAbsQ * inverseFactor + realQ2 / maxAbsQ * factor;
            // The head lies on the segment between the two load points, with y negated to turn
            // model coordinates into drawing coordinates.
            headPoints[i] = new Point2D.Double(
                    paintable.getPoint1X() * inverseFactor + paintable.getPoint2X() * factor,
                    -paintable.getPoint1Y() * inverseFactor - paintable.getPoint2Y() * factor);
            // The tail is offset from the head along the angle by the project's pixel length times
            // currentQ. A negative currentQ puts it on the opposite side. Example: angle 90, pixel
            // length 50, zoom 2 and currentQ 0.5 give an offset of about 0 in x and -12.5 in y, so
            // the tail is 12.5 units above the head. Because the head and currentQ are both linear
            // in factor, every tail lies on the line from the first tail to the last.
            tailPoints[i] = new Point2D.Double(
                    headPoints[i].getX() + ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor * currentQ * Math.cos(realAngleToUse * Math.PI / 180.0),
                    headPoints[i].getY() - ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor * currentQ * Math.sin(realAngleToUse * Math.PI / 180.0)
            );

            g2d.setStroke(normalStroke);
            // Leg colour precedence: the water colour for the water family, then disabled, then
            // XQ, then enabled.
            g2d.setColor(paintMode == CompiledDistributedLoadPaintMode.INTERSTITIAL_PRESSURE_LOAD ||
                    paintMode == CompiledDistributedLoadPaintMode.UPSTREAM_WATER_LOAD ||
                    paintMode == CompiledDistributedLoadPaintMode.DOWNSTREAM_WATER_LOAD ||
                    paintMode == CompiledDistributedLoadPaintMode.BASE_WATER_LOAD ?
                    WATER_LOAD_COLOR : (enabled ? (xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR) : DISABLED_LOAD_COLOR));
            // Reapplied after each setColor, because each call replaces the colour together with
            // its alpha.
            if (opacity != 255) g2d.setColor(Tools.getAlphaizedColor(g2d.getColor(), opacity));
            Line2D line = new Line2D.Double(headPoints[i], tailPoints[i]);
            g2d.draw(line);

            // The dashed overlay is drawn on top of the solid leg, so the leg colour shows through
            // the gaps.
            if (selected) {
                g2d.setStroke(hyphenStroke);
                g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
                if (opacity != 255) g2d.setColor(Tools.getAlphaizedColor(g2d.getColor(), opacity));
                g2d.draw(line);
            }

            if (currentQ != 0d && !thumbnailDrawing) {
                // Arrow head at the application point, flipped for negative values
                DoublePolygon triangle = new DoublePolygon();
                triangle.addPoint(headPoints[i]);
                // The two wing points sit 10 pixels from the head at 25 degrees either side of the
                // leg. Adding 180 for a negative value moves them to the side where the tail lies.
                double tempAngle = realAngleToUse - 25d + (currentQ < 0d ? 180d : 0d);
                triangle.addPoint(new Point2D.Double(
                        headPoints[i].getX() + 10d / zoomFactor * Math.cos(tempAngle * Math.PI / 180.0),
                        headPoints[i].getY() - 10d / zoomFactor * Math.sin(tempAngle * Math.PI / 180.0)
                ));
                tempAngle = realAngleToUse + 25d + (currentQ < 0d ? 180d : 0d);
                triangle.addPoint(new Point2D.Double(
                        headPoints[i].getX() + 10d / zoomFactor * Math.cos(tempAngle * Math.PI / 180.0),
                        headPoints[i].getY() - 10d / zoomFactor * Math.sin(tempAngle * Math.PI / 180.0)
                ));
                // Unlike the leg, the arrow head takes the selection colour when selected, except
                // in the water modes.
                g2d.setColor(paintMode == CompiledDistributedLoadPaintMode.INTERSTITIAL_PRESSURE_LOAD ||
                        paintMode == CompiledDistributedLoadPaintMode.UPSTREAM_WATER_LOAD ||
                        paintMode == CompiledDistributedLoadPaintMode.DOWNSTREAM_WATER_LOAD ||
                        paintMode == CompiledDistributedLoadPaintMode.BASE_WATER_LOAD ?
                        WATER_LOAD_COLOR : (selected ? (enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR) :
                                (enabled ? (xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR) : DISABLED_LOAD_COLOR)));
                if (opacity != 255) g2d.setColor(Tools.getAlphaizedColor(g2d.getColor(), opacity));
                g2d.fill(triangle);
            }
        }
        // Reset because the loop may end with the dashed stroke and a selection colour set.
        g2d.setStroke(normalStroke);
        g2d.setColor(paintMode == CompiledDistributedLoadPaintMode.INTERSTITIAL_PRESSURE_LOAD ||
                paintMode == CompiledDistributedLoadPaintMode.UPSTREAM_WATER_LOAD ||
                paintMode == CompiledDistributedLoadPaintMode.DOWNSTREAM_WATER_LOAD ||
                paintMode == CompiledDistributedLoadPaintMode.BASE_WATER_LOAD ?
                WATER_LOAD_COLOR : (enabled ? (xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR) : DISABLED_LOAD_COLOR));
        if (opacity != 255) g2d.setColor(Tools.getAlphaizedColor(g2d.getColor(), opacity));
        // Since every tail lies on this line, drawing it once from the first tail to the last
        // closes the diagram.
        Line2D tailLine = new Line2D.Double(tailPoints[0], tailPoints[legCount - 1]);
        g2d.draw(tailLine);
        if (selected) {
            g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
            if (opacity != 255) g2d.setColor(Tools.getAlphaizedColor(g2d.getColor(), opacity));
            g2d.setStroke(hyphenStroke);
            g2d.draw(tailLine);

            // Long dashes with short gaps, used for all eight selection arcs.
            g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[]{50f, 2.4f}, 0f, true, paintInfo));
            // Around the first head, the 14-pixel arc covers 240 degrees starting 60 past the leg
            // direction, leaving a 120-degree gap centred on the leg. The 22-pixel arc covers the
            // half turned away from the leg. Both rotate by 180 when q1 is negative, because the
            // leg then points the other way.
            g2d.draw(new Arc2D.Double(
                    headPoints[0].getX() - 7. / zoomFactor,
                    headPoints[0].getY() - 7. / zoomFactor,
                    14. / zoomFactor,
                    14. / zoomFactor,
                    realAngleToUse + 60d + (realQ1 < 0d ? 180d : 0d), 240d, Arc2D.OPEN)
            );
            g2d.draw(new Arc2D.Double(
                    headPoints[0].getX() - 11. / zoomFactor,
                    headPoints[0].getY() - 11. / zoomFactor,
                    22. / zoomFactor,
                    22. / zoomFactor,
                    realAngleToUse + 90d + (realQ1 < 0d ? 180d : 0d), 180d, Arc2D.OPEN)
            );
            // Same pair of arcs around the last head, flipped by the sign of q2.
            g2d.draw(new Arc2D.Double(
                    headPoints[legCount - 1].getX() - 7. / zoomFactor,
                    headPoints[legCount - 1].getY() - 7. / zoomFactor,
                    14. / zoomFactor,
                    14. / zoomFactor,
                    realAngleToUse + 60d + (realQ2 < 0d ? 180d : 0d), 240d, Arc2D.OPEN)
            );
            g2d.draw(new Arc2D.Double(
                    headPoints[legCount - 1].getX() - 11. / zoomFactor,
                    headPoints[legCount - 1].getY() - 11. / zoomFactor,
                    22. / zoomFactor,
                    22. / zoomFactor,
                    realAngleToUse + 90d + (realQ2 < 0d ? 180d : 0d), 180d, Arc2D.OPEN)
            );
            // Around the first tail, both arcs span from 30 degrees before the leg direction to
            // 120 after it.
            g2d.draw(new Arc2D.Double(
                    tailPoints[0].getX() - 5. / zoomFactor,
                    tailPoints[0].getY() - 5. / zoomFactor,
                    10. / zoomFactor,
                    10. / zoomFactor,
                    realAngleToUse - 30d + (realQ1 < 0d ? 180d : 0d), 150d, Arc2D.OPEN)
            );
            g2d.draw(new Arc2D.Double(
                    tailPoints[0].getX() - 9. / zoomFactor,
                    tailPoints[0].getY() - 9. / zoomFactor,
                    18. / zoomFactor,
                    18. / zoomFactor,
                    realAngleToUse - 30d + (realQ1 < 0d ? 180d : 0d), 150d, Arc2D.OPEN)
            );
            // Around the last tail, the span is mirrored, from 120 degrees before the leg
            // direction to 30 after it.
            g2d.draw(new Arc2D.Double(
                    tailPoints[legCount - 1].getX() - 5. / zoomFactor,
                    tailPoints[legCount - 1].getY() - 5. / zoomFactor,
                    10. / zoomFactor,
                    10. / zoomFactor,
                    realAngleToUse - 120d + (realQ2 < 0d ? 180d : 0d), 150d, Arc2D.OPEN)
            );
            g2d.draw(new Arc2D.Double(
                    tailPoints[legCount - 1].getX() - 9. / zoomFactor,
                    tailPoints[legCount - 1].getY() - 9. / zoomFactor,
                    18. / zoomFactor,
                    18. / zoomFactor,
                    realAngleToUse - 120d + (realQ2 < 0d ? 180d : 0d), 150d, Arc2D.OPEN)
            );
        }
        // Each load point gets a black disk with a smaller coloured disk on top, leaving a black
        // ring. The radii are 2.5 and 1.5 pixels, or 3.5 and 2.5 when selected.
        double size1 = selected ? 3.5 : 2.5;
        g2d.setColor(Color.BLACK);
        if (opacity != 255) g2d.setColor(Tools.getAlphaizedColor(g2d.getColor(), opacity));
        // These centres are the same as headPoints[0] and headPoints[legCount - 1].
        g2d.fill(new Ellipse2D.Double(paintable.getPoint1X() - size1 / zoomFactor, -paintable.getPoint1Y() - size1 / zoomFactor, size1 * 2 / zoomFactor, size1 * 2 / zoomFactor));
        g2d.fill(new Ellipse2D.Double(paintable.getPoint2X() - size1 / zoomFactor, -paintable.getPoint2Y() - size1 / zoomFactor, size1 * 2 / zoomFactor, size1 * 2 / zoomFactor));
        double size2 = selected ? 2.5 : 1.5;
        g2d.setColor(selected ? Color.RED : Color.GREEN);
        if (opacity != 255) g2d.setColor(Tools.getAlphaizedColor(g2d.getColor(), opacity));
        g2d.fill(new Ellipse2D.Double(paintable.getPoint1X() - size2 / zoomFactor, -paintable.getPoint1Y() - size2 / zoomFactor, size2 * 2 / zoomFactor, size2 * 2 / zoomFactor));
        g2d.fill(new Ellipse2D.Double(paintable.getPoint2X() - size2 / zoomFactor, -paintable.getPoint2Y() - size2 / zoomFactor, size2 * 2 / zoomFactor, size2 * 2 / zoomFactor));

        // Names are shown only when the project enables them, and never in thumbnails.
        if (ProjectUtils.getProject().getShowLoadNames() && !thumbnailDrawing) {
            g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(8f));
            double x, y;
            NewAnchorLocation anchorLocation;
            if (paintMode == CompiledDistributedLoadPaintMode.PROJECT_LOAD) {
                // Centre of the four corners of the diagram.
                x = (headPoints[0].getX() + headPoints[legCount - 1].getX() + tailPoints[0].getX() + tailPoints[legCount - 1].getX()) / 4.;
                y = (headPoints[0].getY() + headPoints[legCount - 1].getY() + tailPoints[0].getY() + tailPoints[legCount - 1].getY()) / 4.;
                anchorLocation = NewAnchorLocation.BOTH_AXES_CENTERED;
            } else if (paintMode == CompiledDistributedLoadPaintMode.INTERSTITIAL_PRESSURE_LOAD ||
                    paintMode == CompiledDistributedLoadPaintMode.UPSTREAM_WATER_LOAD ||
                    paintMode == CompiledDistributedLoadPaintMode.DOWNSTREAM_WATER_LOAD ||
                    paintMode == CompiledDistributedLoadPaintMode.BASE_WATER_LOAD) {
                // Placed 8 pixels above the middle of the tail line and anchored at the label's
                // bottom, so the text sits above it.
                x = (tailPoints[0].getX() + tailPoints[legCount - 1].getX()) / 2.;
                y = (tailPoints[0].getY() + tailPoints[legCount - 1].getY()) / 2. - 8. / zoomFactor;
                anchorLocation = NewAnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED;
            } else {
                // Only the active and passive earth pressure modes reach here. The active label
                // goes 5 pixels right of the tail midpoint, anchored on its left. The passive
                // label goes 5 pixels left, anchored on its right.
                x = (tailPoints[0].getX() + tailPoints[legCount - 1].getX()) / 2.;
                y = (tailPoints[0].getY() + tailPoints[legCount - 1].getY()) / 2.;
                if (paintMode == CompiledDistributedLoadPaintMode.ACTIVE_EARTH_PRESSURE_LOAD) {
                    x += 5. / zoomFactor;
                    anchorLocation = NewAnchorLocation.LEFT_AND_VERTICALLY_CENTERED;
                } else {
                    x -= 5. / zoomFactor;
                    anchorLocation = NewAnchorLocation.RIGHT_AND_VERTICALLY_CENTERED;
                }
            }
            NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(
                    paintable.getName(),
                    x, y,
                    anchorLocation,
                    g2d.getFont()
            );
            // Between prepare and restore, the text is outlined with a 3-wide stroke in the glow
            // colour and then filled on top, leaving a border around the letters.
            fontShape.prepareGraphics2D(g2d, zoomFactor);
            g2d.setColor(GLOW_COLOR);
            if (opacity != 255) g2d.setColor(Tools.getAlphaizedColor(g2d.getColor(), opacity));
            g2d.setStroke(new BasicStroke(3f));
            fontShape.draw(g2d);
            // The name is drawn in the XQ or enabled colour even for a disabled load.
            g2d.setColor(paintMode == CompiledDistributedLoadPaintMode.INTERSTITIAL_PRESSURE_LOAD ||
                    paintMode == CompiledDistributedLoadPaintMode.UPSTREAM_WATER_LOAD ||
                    paintMode == CompiledDistributedLoadPaintMode.DOWNSTREAM_WATER_LOAD ||
                    paintMode == CompiledDistributedLoadPaintMode.BASE_WATER_LOAD ?
                    WATER_LOAD_COLOR : (xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR));
            if (opacity != 255) g2d.setColor(Tools.getAlphaizedColor(g2d.getColor(), opacity));
            fontShape.fill(g2d);
            fontShape.restoreGraphics2D(g2d);
        }

        if (xq && !thumbnailDrawing) {
            XQValue xqValue;
            try {
                // Takes any one result whose load has this load's signature, or null if none
                // matches.
                xqValue = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager().getXQValues().stream().filter(anXQValue -> anXQValue.getLoad() != null &&
                        anXQValue.getLoad().getSignature().equals(signature)).findAny().orElse(null);
            } catch (NullPointerException e) {
                // A null anywhere along the lookup, such as the result manager, the value list or
                // a result's signature, leaves no label instead of an error.
                xqValue = null;
            }
            // NaN stands for no value, so a stored NaN result is skipped too.
            double value = xqValue == null ? Double.NaN : xqValue.getXQ();
            if (!Double.isNaN(value)) {
                g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(8f));
                // Uses the same diagram centre as the project-mode name label, 12 pixels lower on
                // screen.
                NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(
                        "XQ=" + GUIFactory.DECIMAL_FORMATTER_000.format(value),
                        (headPoints[0].getX() + headPoints[legCount - 1].getX() + tailPoints[0].getX() + tailPoints[legCount - 1].getX()) / 4.,
                        (headPoints[0].getY() + headPoints[legCount - 1].getY() + tailPoints[0].getY() + tailPoints[legCount - 1].getY()) / 4. + 12. / zoomFactor,
                        NewAnchorLocation.BOTH_AXES_CENTERED,
                        g2d.getFont()
                );
                fontShape.prepareGraphics2D(g2d, zoomFactor);
                g2d.setColor(GLOW_COLOR);
                if (opacity != 255) g2d.setColor(Tools.getAlphaizedColor(g2d.getColor(), opacity));
                g2d.setStroke(new BasicStroke(3f));
                fontShape.draw(g2d);
                // xq is true here, so this yields the water colour or the XQ colour.
                g2d.setColor(paintMode == CompiledDistributedLoadPaintMode.INTERSTITIAL_PRESSURE_LOAD ||
                        paintMode == CompiledDistributedLoadPaintMode.UPSTREAM_WATER_LOAD ||
                        paintMode == CompiledDistributedLoadPaintMode.DOWNSTREAM_WATER_LOAD ||
                        paintMode == CompiledDistributedLoadPaintMode.BASE_WATER_LOAD ?
                        WATER_LOAD_COLOR : (xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR));
                if (opacity != 255) g2d.setColor(Tools.getAlphaizedColor(g2d.getColor(), opacity));
                fontShape.fill(g2d);
                fontShape.restoreGraphics2D(g2d);
            }
        }
    }
}
