/*
 * Draws the stored results of one stability calculation onto a Java2D canvas. For slope analyses
 * it draws isovalue zones, the searched failure surfaces, the grid of centres with their minimum
 * safety factor, the critical and selected surfaces, an optional highlighted slice and a framed
 * caption with the calculation criterion. For wall calculations it draws force arrows and, for a
 * selected action, the matching pressure diagram and critical spiral. Everything is read through
 * the one result manager held by the painter, and the PaintInfo passed in is rebuilt step by step
 * to carry colours and flags down to the sub-painters.
 */
package evrilio.talren.gui.painter.result;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import evrilio.common.Common;
import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.GradientManager;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.RainbowManager;
import evrilio.common.Resource;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.mesh.IsovaluePaint;
import evrilio.common.mesh.IsovalueZone;
import evrilio.talren.business.BaseWaterPressureDiagram;
import evrilio.talren.business.DownstreamWaterPressureDiagram;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.LinearLoadUtils;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallCombination;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.UpstreamWaterPressureDiagram;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallRelativeLocation;
import evrilio.talren.business.WallRelativeLocationCalculator;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.Center;
import evrilio.talren.business.result.Centers;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.business.result.CombinationResult2;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.Leg;
import evrilio.talren.business.result.Slice;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.WallLoadTorsor;
import evrilio.talren.gui.TalrenFontPolicy;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;
import evrilio.talren.gui.painter.CompiledDistributedLoadPaintMode;
import evrilio.talren.gui.painter.CompiledDistributedLoadPainter;
import evrilio.talren.gui.painter.ExcentricPainter;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Painter for one StabilityResultManager. It keeps no state between calls besides that manager, so
 * every paint call recomputes what to draw from the manager's current flags and selections.
 */
public class StabilityResultManagerPainter implements ExcentricPainter {

    /**
     * Source of every value drawn: situation, results, selections, display flags and colour
     * managers.
     */
    private final StabilityResultManager stabilityResultManager;
    /**
     * Cap on drawn labels and remanent centre markers. The counters are compared with "<=", so up
     * to 201 items pass the test (counts 0 through 200).
     */
    private static final int MAX_CENTER_COUNT_TO_DRAW_F_VALUE = 200;
    /**
     * Colour of the Fmin caption when the critical factor reaches the minimum gamma of the safety
     * factor set.
     */
    private static final Color DARK_GREEN = new Color(0, 159, 0);

    /**
     * The manager is stored as given and read again on each paint call, so later changes to it
     * show on the next repaint.
     */
    public StabilityResultManagerPainter(StabilityResultManager stabilityResultManager) {
        this.stabilityResultManager = stabilityResultManager;
    }

    /**
     * Picks one of three drawing paths. A wall calculation draws force arrows and diagrams. An
     * earth pressure analysis draws pressure loads and spirals. All other analyses draw isovalues,
     * failure surfaces and centres, except variability analysis, which skips this part; every
     * non-wall path ends by drawing the caption frame. The local paintInfo variable is reassigned
     * after each builder call so later sub-painters see the latest settings. Any exception thrown
     * in the body is caught at the end and printed, which stops the rest of this frame's drawing.
     */
    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        // Zoom converts fixed screen sizes into model units throughout, e.g. a 2.5 unit marker at
        // zoom 2 becomes 1.25 model units.
        double zoomFactor = paintInfo.getZoomFactor();

        // Get this StabilityResultManager's critical failure surface, selected failure surface,
        // and related graphical flags
        paintInfo = PaintInfoBuilder.builder(paintInfo)
            .setCriticalFailureSurface(stabilityResultManager.getCriticalFailureSurface())
            .setSelectedFailureSurface(stabilityResultManager.getSelectedFailureSurface())
            .setShowAllFailureSurfaces(stabilityResultManager.isShowAllFailureSurfaces())
            .setInferiorBoundEnabled(stabilityResultManager.isInferiorBoundEnabled())
            .setInferiorBoundFValue(stabilityResultManager.getInferiorBoundFValue())
            .setSuperiorBoundEnabled(stabilityResultManager.isSuperiorBoundEnabled())
            .setSuperiorBoundFValue(stabilityResultManager.getSuperiorBoundFValue())
            .build();

        // One try block covers the whole drawing, so a failure in any sub-painter aborts
        // everything after it.
        try {
            // Wall drawing is only possible when the project itself is set to wall calculation.
            boolean wallPossible = stabilityResultManager.getSituation().getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
            // Both the project type and the situation's own wall calculation type must agree
            // before the wall branch is used; otherwise the slope branch runs.
            boolean wallCalculation = wallPossible && stabilityResultManager.getSituation().getWallStabilityCalculationType().isWallCalculation();

            // Non-wall branch: slope stability results, including earth pressure analyses.
            if (!wallCalculation) {

                // Earth pressure loads are drawn only once results are loaded, because they come
                // from the legs of the loaded results.
                if (stabilityResultManager.getSituation().getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE && stabilityResultManager.areResultsLoaded()) {
                    // Each leg gets its own soil load, optional water load and spiral, so with
                    // three legs nine painters may be created.
                    for (int i = 0; i < stabilityResultManager.getLegsAsOriginalList().size(); i++) {
                        // The list is fetched again on each pass instead of once before the loop.
                        Leg leg = stabilityResultManager.getLegsAsOriginalList().get(i);
                        // The soil-only pressure is drawn in active or passive style, following
                        // the situation's earth pressure type.
                        new CompiledDistributedLoadPainter(new EarthPressureDistributedLoad(stabilityResultManager, leg, EarthPressureDistributedLoadPressureSource.ONLY_SOIL))
                            .setPaintMode(stabilityResultManager.getSituation().getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                                ? CompiledDistributedLoadPaintMode.ACTIVE_EARTH_PRESSURE_LOAD
                                : CompiledDistributedLoadPaintMode.PASSIVE_EARTH_PRESSURE_LOAD)
                            .paint(g2d, paintInfo);
                        // Water pressure is added only when the stage has some hydraulic
                        // condition; NOTHING means no interstitial pressure is drawn.
                        if (stabilityResultManager.getSituation().getStage().getHydraulicConditionType() != HydraulicConditionType.NOTHING) {
                            // The water part is drawn in the interstitial pressure style, over the
                            // soil part of the same leg.
                            new CompiledDistributedLoadPainter(new EarthPressureDistributedLoad(stabilityResultManager, leg, EarthPressureDistributedLoadPressureSource.WATER))
                                .setPaintMode(CompiledDistributedLoadPaintMode.INTERSTITIAL_PRESSURE_LOAD)
                                .paint(g2d, paintInfo);
                        }
                        // Only the first spiral of each leg is drawn; the second argument is
                        // passed as true.
                        new FailureSpiralPainter(leg.getFailureSpirals().getFirst(), true)
                            .paint(g2d, paintInfo);
                    }
                    // The resultant arrow is optional and drawn after all legs so it sits on top
                    // of them.
                    if (stabilityResultManager.isShowResultant()) {
                        // The earth pressure type is passed so the resultant painter can style it
                        // the same way as the legs.
                        new EarthPressureResultantLinearLoadPainter(new EarthPressureResultantLinearLoad(stabilityResultManager), stabilityResultManager.getSituation().getEarthPressureType())
                            .paint(g2d, paintInfo);
                    }
                }

                // Print mode roughly doubles the font sizes and caption offsets used below.
                boolean printDrawing = paintInfo.isPrintDrawing();
                // Visible area in model coordinates; used to skip labels of off-screen centres and
                // to anchor the caption frame.
                Rectangle2D graphicalRectangle = paintInfo.getRealBounds();

                // Centres, isovalues and failure surfaces belong to analyses other than
                // variability and earth pressure.
                if (stabilityResultManager.getSituation().getParametricalAnalysis() != ParametricalAnalysis.VARIABILITY
                    && stabilityResultManager.getSituation().getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE
                ) {

                    // Get this StabilityResultManager's centers
                    Centers centers = stabilityResultManager.getFMinForCenters();

                    // Thin stroke scaled with the view, used for the isovalue fills and as the
                    // default for surface painters.
                    g2d.setStroke(new AdaptiveStroke(1, paintInfo));
                    // Isovalue zones are drawn first so that surfaces and centres appear above
                    // them.
                    if (stabilityResultManager.isIsovalueVisible()) {
                        // Gradient mode fills one combined area with a paint that computes colour
                        // per point; the other mode fills each zone with one flat colour.
                        if (stabilityResultManager.isGradientMode()) {
                            // The paint takes its colours from the manager itself.
                            g2d.setPaint(new IsovaluePaint(stabilityResultManager));
                            // The triangle list is used as the lock, so the zone areas are read
                            // while no other code holding that same lock is changing the
                            // triangles.
                            synchronized (stabilityResultManager.getIsovalueTrianglesAsOriginalList()) {
                                // A failing fill is printed and skipped so the rest of the results
                                // still draw.
                                try {
                                    // Fills the total area returned by the zone map.
                                    g2d.fill(stabilityResultManager.getIsovalueZoneMap().getReturnedTotalArea());
                                } catch (Exception e) {
                                    // Only the exception text is printed; the isovalue layer is
                                    // then missing for this frame.
                                    System.out.println(e.toString());
                                }
                            }
                        } else {
                            // Same lock as in gradient mode, held while the zones are iterated.
                            synchronized (stabilityResultManager.getIsovalueTrianglesAsOriginalList()) {
                                // Zones are filled in the order the map returns them; later zones
                                // cover earlier ones where they overlap.
                                for (IsovalueZone isovalueZone: stabilityResultManager.getIsovalueZoneMap().getIsovalueZones()) {
                                    // Each zone carries its own colour, set before its area is
                                    // filled.
                                    g2d.setPaint(isovalueZone.getValuedColor());
                                    // A failure here skips only this zone; the others are still
                                    // filled.
                                    try {
                                        // Fills this zone's returned area.
                                        g2d.fill(isovalueZone.getReturnedArea());
                                    } catch (Exception e) {
                                        // Only the exception text is printed.
                                        System.out.println(e.toString());
                                    }
                                }
                            }
                        }
                    }

                    // Both colour managers can be null, and colouring by factor is only used when
                    // both exist.
                    GradientManager gradientManager = stabilityResultManager.getGradientManager();
                    // Used for colours when the manager is not in gradient mode.
                    RainbowManager rainbowManager = stabilityResultManager.getRainbowManager();
                    // Surfaces are coloured by their factor only when isovalues are shown,
                    // colouring is on and both managers exist; otherwise they are drawn with their
                    // painters' default colour.
                    if (stabilityResultManager.isIsovalueVisible() && stabilityResultManager.isColorizeFailureSurfaces() && gradientManager != null && rainbowManager != null) {
                        // The surfaces are copied into a new list so sorting does not reorder the
                        // manager's own list.
                        List2<FailureSurface> list = new SmartList(stabilityResultManager.getFailureSurfaces());
                        // Sorts by total factor, highest first, so the lowest factors are painted
                        // last and end up on top.
                        Collections.sort(list, new Comparator<FailureSurface>() {
                            @Override
                            public int compare(FailureSurface o1, FailureSurface o2) {
                                // Negating the comparison reverses the order: for factors 1.8, 1.2
                                // and 1.5 the drawing order is 1.8, 1.5, 1.2.
                                return -Double.compare(o1.getTotalF(), o2.getTotalF());
                            }
                        });
                        // Surfaces are visited in the sorted order, highest factor first.
                        for (FailureSurface failureSurface : list) {
                            // The manager decides which surfaces pass its own display filters.
                            if (stabilityResultManager.shouldDrawFailureSurface(failureSurface)) {
                                // Each surface gets a colour taken from its total factor, using
                                // the gradient scale or the rainbow scale according to the mode.
                                paintInfo = PaintInfoBuilder.builder(paintInfo)
                                    .setFailureSurfaceColor(stabilityResultManager.isGradientMode()
                                        ? gradientManager.getColorForValue(failureSurface.getTotalF(), true)
                                        : rainbowManager.getColorForValue(failureSurface.getTotalF()))
                                    .build();
                                // getPainter picks the painter class from the surface's runtime
                                // type.
                                getPainter(failureSurface).paint(g2d, paintInfo);
                            }
                        }
                        // The override colour is cleared so later painters don't inherit the last
                        // surface's colour.
                        paintInfo = PaintInfoBuilder.builder(paintInfo)
                            .setFailureSurfaceColor(null)
                            .build();
                    } else {
                        // The colour is cleared first in case an earlier caller left one in
                        // paintInfo.
                        paintInfo = PaintInfoBuilder.builder(paintInfo)
                            .setFailureSurfaceColor(null)
                            .build();
                        // Uncoloured case: surfaces are drawn in the manager's own order.
                        for (FailureSurface failureSurface : stabilityResultManager.getFailureSurfaces()) {
                            // Same display filter as in the coloured case.
                            if (stabilityResultManager.shouldDrawFailureSurface(failureSurface)) {
                                // Drawn with no override colour.
                                getPainter(failureSurface).paint(g2d, paintInfo);
                            }
                        }
                    }

                    // Get remanent centers
                    Centers tempCenters = stabilityResultManager.getRemanentCenters();
                    // Remanent centres are optional; null means there are none to draw.
                    if (tempCenters != null) {
                        // Remanent centres are drawn light grey, below the current centres drawn
                        // later in black.
                        g2d.setColor(Color.LIGHT_GRAY);
                        // Counts every remanent centre, drawn or not, to enforce the marker cap.
                        int count = 0;
                        // The remanent centre with the lowest factor, marked again in red after
                        // the loop.
                        Center fMinCenter = tempCenters.getFMinCenter();
                        // Centres are visited in the order the collection returns them.
                        for (Center center : tempCenters.getCenters()) {
                            // Paint temp center
                            if (count <= MAX_CENTER_COUNT_TO_DRAW_F_VALUE) {
                                // A diamond with a half-diagonal of 2.5 screen units at any zoom;
                                // y is negated because the drawing space grows downward while
                                // model y grows upward.
                                DoublePolygon polygon = new DoublePolygon();
                                // Left corner of the diamond.
                                polygon.addPoint(center.getPoint().getX() - 2.5 / zoomFactor, - center.getPoint().getY());
                                // Top corner on screen, since subtracting from the negated y moves
                                // the point up.
                                polygon.addPoint(center.getPoint().getX(), - center.getPoint().getY() - 2.5 / zoomFactor);
                                // Right corner.
                                polygon.addPoint(center.getPoint().getX() + 2.5 / zoomFactor, - center.getPoint().getY());
                                // Bottom corner.
                                polygon.addPoint(center.getPoint().getX(), - center.getPoint().getY() + 2.5 / zoomFactor);
                                // Fills the grey marker.
                                g2d.fill(polygon);
                            }
                            // The counter rises even past the cap, so every centre after the 201st
                            // is skipped.
                            count++;
                        }

                        // The lowest-factor remanent centre is optional.
                        if (fMinCenter != null) {

                            // Red marks the lowest-factor remanent centre.
                            g2d.setColor(Color.RED);

                            // Same diamond as the grey markers, drawn over its grey one.
                            DoublePolygon polygon = new DoublePolygon();
                            // Left corner.
                            polygon.addPoint(fMinCenter.getPoint().getX() - 2.5 / zoomFactor, - fMinCenter.getPoint().getY());
                            // Top corner on screen.
                            polygon.addPoint(fMinCenter.getPoint().getX(), - fMinCenter.getPoint().getY() - 2.5 / zoomFactor);
                            // Right corner.
                            polygon.addPoint(fMinCenter.getPoint().getX() + 2.5 / zoomFactor, - fMinCenter.getPoint().getY());
                            // Bottom corner.
                            polygon.addPoint(fMinCenter.getPoint().getX(), - fMinCenter.getPoint().getY() + 2.5 / zoomFactor);
                            // Fills the red marker.
                            g2d.fill(polygon);
                        }
                    }

                    // Force color as black
                    g2d.setColor(Color.BLACK);
                    // Paint all centers
                    for (Center center : centers.getCenters()) {

                        // Compute polygon from each center point
                        DoublePolygon polygon = new DoublePolygon();
                        // Same 2.5 screen unit diamond as the remanent markers, left corner first,
                        // then top, right and bottom.
                        polygon.addPoint(center.getPoint().getX() - 2.5 / zoomFactor, - center.getPoint().getY());
                        // Top corner on screen.
                        polygon.addPoint(center.getPoint().getX(), - center.getPoint().getY() - 2.5 / zoomFactor);
                        // Right corner.
                        polygon.addPoint(center.getPoint().getX() + 2.5 / zoomFactor, - center.getPoint().getY());
                        // Bottom corner.
                        polygon.addPoint(center.getPoint().getX(), - center.getPoint().getY() + 2.5 / zoomFactor);

                        // Paint polygon
                        g2d.fill(polygon);
                    }

                    // Factor labels are grey italic text.
                    g2d.setColor(Color.GRAY);
                    // Labels use 7 points on screen and 13 when printing.
                    g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(Font.ITALIC, printDrawing ? 13 : 7));

                    // Paint f value for a maximum of MAX_CENTER_COUNT_TO_DRAW_F_VALUE sorted centers
                    Sequence<Center> sortedCenters = centers.getSortedCenters();
                    // Counts labelled centres only: centres with a NaN factor or lying outside the
                    // view are not counted.
                    int count = 0;
                    // A fixed-width stroke, not scaled with the view.
                    g2d.setStroke(new BasicStroke(0.8f));
                    // The sorted order decides which centres get labels once the cap of 201 is
                    // reached.
                    for (Center center: sortedCenters) {
                        // The centre's minimum factor; NaN means none was computed.
                        double f = center.getFMin();
                        // Centres with no computed factor get no label and don't use up the cap.
                        if (Double.isNaN(f)) {
                            continue;
                        }
                        // True for the first 201 visible centres (counts 0 to 200).
                        boolean drawValue = count <= MAX_CENTER_COUNT_TO_DRAW_F_VALUE;
                        // A centre is visible when x is within [X, X+W] and y is within [Y-H, Y];
                        // the bounds' Y is taken as the top edge in model coordinates.
                        if (!(center.getPoint().getX() < graphicalRectangle.getX() || center.getPoint().getX() > graphicalRectangle.getX() + graphicalRectangle.getWidth()
                            || center.getPoint().getY() < graphicalRectangle.getY() - graphicalRectangle.getHeight() || center.getPoint().getY() > graphicalRectangle.getY())) {
                            // Past the cap, visible centres still raise the counter but get no
                            // label.
                            if (drawValue) {
                                // Values below 1000 use two decimals and larger ones use
                                // scientific notation, e.g. 1.2345 gives two decimals while 2500
                                // gives the exponent form.
                                String string = (f < 1000 ? GUIFactory.DECIMAL_FORMATTER_00 : GUIFactory.SCIENTIFIC_FORMATTER_0E00).format(f);
                                // The label is anchored 5 screen units above the centre,
                                // horizontally centred on it.
                                NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(
                                    string,
                                    center.getPoint().getX(),
                                    - center.getPoint().getY() - 5 / zoomFactor,
                                    NewAnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED,
                                    g2d.getFont()
                                );

                                // The shape has to prepare the graphics for the zoom before
                                // filling and restore it afterwards, so the three calls must stay
                                // together and in this order.
                                fontShape.prepareGraphics2D(g2d, zoomFactor);
                                // Draws the label text.
                                fontShape.fill(g2d);
                                // Undoes the changes made by prepareGraphics2D.
                                fontShape.restoreGraphics2D(g2d);
                            }
                            // Only visible, non-NaN centres reach this counter.
                            count++;
                        }
                    }

                    // Reset default font
                    g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(printDrawing ? 21.0f : 11.0f));

                    // Force paint critical failure surface on top of all others
                    if (stabilityResultManager.getCriticalFailureSurface() != null) {
                        // The critical surface is drawn again after all the others so it sits on
                        // top, coloured by the same rule as the coloured loop, or with no override
                        // colour when that rule does not apply.
                        paintInfo = PaintInfoBuilder.builder(paintInfo)
                            .setFailureSurfaceColor(
                                stabilityResultManager.isIsovalueVisible()
                                    && stabilityResultManager.isColorizeFailureSurfaces()
                                    && gradientManager != null
                                    && rainbowManager != null
                                    ? (stabilityResultManager.isGradientMode()
                                        ? gradientManager.getColorForValue(stabilityResultManager.getCriticalFailureSurface().getTotalF(), true)
                                        : rainbowManager.getColorForValue(stabilityResultManager.getCriticalFailureSurface().getTotalF()))
                                    : null)
                            .build();
                        // Draws the critical surface with the colour just set.
                        getPainter(stabilityResultManager.getCriticalFailureSurface()).paint(g2d, paintInfo);
                        // The colour override is cleared again after the critical surface.
                        paintInfo = PaintInfoBuilder.builder(paintInfo)
                            .setFailureSurfaceColor(null)
                            .build();
                    }

                    // Force paint selected failure surface
                    if (stabilityResultManager.getSelectedFailureSurface() != null && stabilityResultManager.getSelectedFailureSurface() != stabilityResultManager.getCriticalFailureSurface()) {
                        // The selected surface is drawn last unless it is the critical one, which
                        // was just drawn; the same colour rule applies.
                        paintInfo = PaintInfoBuilder.builder(paintInfo)
                            .setFailureSurfaceColor(
                                stabilityResultManager.isIsovalueVisible()
                                    && stabilityResultManager.isColorizeFailureSurfaces()
                                    && gradientManager != null
                                    && rainbowManager != null
                                    ? (stabilityResultManager.isGradientMode()
                                        ? gradientManager.getColorForValue(stabilityResultManager.getSelectedFailureSurface().getTotalF(), true)
                                        : rainbowManager.getColorForValue(stabilityResultManager.getSelectedFailureSurface().getTotalF()))
                                    : null)
                            .build();
                        // Draws the selected surface with the colour just set.
                        getPainter(stabilityResultManager.getSelectedFailureSurface()).paint(g2d, paintInfo);
                        // The colour override is cleared again after the selected surface.
                        paintInfo = PaintInfoBuilder.builder(paintInfo)
                            .setFailureSurfaceColor(null)
                            .build();
                    }

                    // Paint slice
                    if (stabilityResultManager.getSelectedSliceIndex() > -1 && stabilityResultManager.getSelectedFailureSurface() != null) {
                        // Any failure while drawing the slice is logged as a warning and only the
                        // slice highlight is skipped; this includes a selected surface that is not
                        // a SlicedFailureSurface, since the cast then throws.
                        try {
                            // The selected index is only used when it is at least 0 and a surface
                            // is selected.
                            Slice slice = ((SlicedFailureSurface) stabilityResultManager.getSelectedFailureSurface()).getSlice(stabilityResultManager.getSelectedSliceIndex());

                            // The slice's base point in model coordinates.
                            double x = slice.getBasePoint().getX();
                            // Model y of the base point, negated below for drawing.
                            double y = slice.getBasePoint().getY();

                            // Horizontal span of the slice base, from the slice width and the base
                            // angle.
                            double deltaX = slice.getWidth() * Math.cos(slice.getBaseAngle());
                            // Vertical rise across the base; with width 2 and angle 0 this gives
                            // deltaX 2 and deltaY 0, a flat base from x-1 to x+1.
                            double deltaY = deltaX * Math.tan(slice.getBaseAngle());
                            // Twice the height of the gravity centre above the base; the column
                            // below reaches up to twice this value so it extends well above the
                            // slice.
                            double height = 2.0 * (slice.getGravityCenterLevel() - y);

                            // Dim everything outside the selected slice
                            Path2D path = new Path2D.Double();
                            // Starts at the left end of the sloped base.
                            path.moveTo(x - deltaX / 2.0, - y - deltaY / 2.0);
                            // Goes straight up the left side of the column.
                            path.lineTo(x - deltaX / 2.0, - y - 2.0 * height);
                            // Crosses the top of the column.
                            path.lineTo(x + deltaX / 2.0, - y - 2.0 * height);
                            // Comes down the right side to the right end of the base, and closing
                            // the path follows the base line.
                            path.lineTo(x + deltaX / 2.0, - y + deltaY / 2.0);
                            // Closes the column shape back to its start.
                            path.closePath();
                            // The full view rectangle, from which the column is cut out.
                            Rectangle2D realBounds = paintInfo.getRealBounds();
                            // The view rectangle is rebuilt with a negated minY to place it in the
                            // drawing space of the negated-y shapes.
                            SecureArea mask = new SecureArea(new Rectangle2D.Double(realBounds.getMinX(), - realBounds.getMinY(), realBounds.getWidth(), realBounds.getHeight()));
                            // Removing the column leaves a mask covering everything except the
                            // slice.
                            mask.subtract(new SecureArea(path));
                            // Half-transparent white (alpha 127 of 255) fades what lies under the
                            // mask.
                            g2d.setColor(new Color(255, 255, 255, 127));
                            // Fills the mask, leaving the slice column untouched.
                            g2d.fill(mask);

                            // A thick stroke scaled with the view.
                            g2d.setStroke(new AdaptiveStroke(2.0f, paintInfo));
                            // The slice base is outlined in black.
                            g2d.setColor(Color.BLACK);
                            // Draws the slice base line from its left end to its right end.
                            g2d.draw(new Line2D.Double(x - deltaX / 2.0, - y - deltaY / 2.0, x + deltaX / 2.0, - y + deltaY / 2.0));
                        } catch (Exception e) {
                            // The warning includes the exception text; the rest of the drawing
                            // goes on.
                            Common.getLogger().warn("Error when painting slice (" + e.toString() + ")");
                        }
                    }

                }

                // Caption font: 10 points on screen, 19 when printing.
                g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(printDrawing ? 19.0f : 10.0f));
                // First caption row: the calculation method, or an empty value when none is set.
                String string = Resource.getLabel("methode_calcul_situation") + " : "
                    + (stabilityResultManager.getSituation().getCalculationMethod() == null ? "" : stabilityResultManager.getSituation().getCalculationMethod().toString());
                // Anchored 25 screen units from the left edge and 50 (100 in print) above the
                // bottom edge of the view.
                NewAdaptiveFontShape fontShape1 = new NewAdaptiveFontShape(
                    string,
                    graphicalRectangle.getX() + 25 / zoomFactor,
                    - graphicalRectangle.getY() + graphicalRectangle.getHeight() - (printDrawing ? 100 : 50) / zoomFactor,
                    NewAnchorLocation.BOTTOM_LEFT_CENTERED,
                    g2d.getFont()
                );
                // Second caption row: the safety factor set name, or an empty value when none is
                // set.
                string = Resource.getLabel("systeme_ponderation") + " : "
                    + (stabilityResultManager.getSituation().getSafetyFactorSet() == null ? "" : stabilityResultManager.getSituation().getSafetyFactorSet().getName());
                // Same left edge, 35 (70 in print) above the bottom edge.
                NewAdaptiveFontShape fontShape2 = new NewAdaptiveFontShape(
                    string,
                    graphicalRectangle.getX() + 25 / zoomFactor,
                    - graphicalRectangle.getY() + graphicalRectangle.getHeight() - (printDrawing ? 70 : 35) / zoomFactor,
                    NewAnchorLocation.BOTTOM_LEFT_CENTERED,
                    g2d.getFont()
                );
                // The third row uses a bold font.
                g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(Font.BOLD, printDrawing ? 19.0f : 10.0f));

                // Third-row pieces, each with its own colour, laid out left to right.
                List2<ColoredString> coloredStrings = new SmartList();

                // The criterion is only shown for loaded results outside earth pressure analysis.
                if (stabilityResultManager.areResultsLoaded() && stabilityResultManager.getSituation().getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE) {

                    // The criterion is taken from the critical surface only.
                    FailureSurface criticalFailureSurface = stabilityResultManager.getCriticalFailureSurface();
                    // No criterion is shown when there is no critical surface or it carries an
                    // error.
                    if (criticalFailureSurface != null && criticalFailureSurface.getFError() == null) {
                        // The critical surface's total factor, shown as Fmin.
                        double f = criticalFailureSurface.getTotalF();
                        // Yield design shows the factor in black with an optional XF value; other
                        // methods colour Fmin against the minimum gamma.
                        if (stabilityResultManager.getSituation().getCalculationMethod().isYieldDesign()) {
                            // Effective gamma value computed from the situation by its
                            // determination type.
                            double gammaRd = stabilityResultManager.getSituation().getGammaRdDeterminationType().getEffectiveGammaRd(stabilityResultManager.getSituation());
                            // First piece of the row.
                            string = "\u0393Rd = " + PropertyPanelUtils.formatSafetyCoefficient(gammaRd);
                            // Added in black.
                            coloredStrings.add(new ColoredString(string, Color.BLACK));
                            // A bar separates pieces.
                            coloredStrings.add(new ColoredString("|", Color.BLACK));
                            // The Fmin piece follows.
                            string = "Fmin = " + PropertyPanelUtils.formatSafetyCoefficient(f);
                            // Added in black, with no comparison against a minimum.
                            coloredStrings.add(new ColoredString(string, Color.BLACK));
                            // XF is shown when its search is manual, or when it is automatic and a
                            // search status exists that says an XF value followed.
                            boolean xfShown =
                                ! stabilityResultManager.getSituation().getXFSearchType().isAutomatic()
                                    || stabilityResultManager.getSituation().getXFSearchType().isAutomatic() && (
                                        stabilityResultManager.getXFSearchStatus() != null && stabilityResultManager.getXFSearchStatus().isFollowedByXFValue()
                                );
                            // The XF piece is added only when xfShown holds.
                            if (xfShown) {
                                // Separator before XF.
                                coloredStrings.add(new ColoredString("|", Color.BLACK));
                                // The XF value is read from the situation.
                                double xf = stabilityResultManager.getSituation().getXF();
                                // Formatted the same way as the other factors.
                                string = "XF = " + PropertyPanelUtils.formatSafetyCoefficient(xf);
                                // Added in black.
                                coloredStrings.add(new ColoredString(string, Color.BLACK));
                            }
                        } else {
                            // Same gamma piece as in yield design.
                            double gammaRd = stabilityResultManager.getSituation().getGammaRdDeterminationType().getEffectiveGammaRd(stabilityResultManager.getSituation());
                            // Formatted the same way as in yield design.
                            string = "\u0393Rd = " + PropertyPanelUtils.formatSafetyCoefficient(gammaRd);
                            // Added in black.
                            coloredStrings.add(new ColoredString(string, Color.BLACK));
                            // Separator before Fmin.
                            coloredStrings.add(new ColoredString("|", Color.BLACK));
                            // Minimum gamma of the safety factor set, the threshold for the
                            // colour.
                            double gammaMin = stabilityResultManager.getSituation().getSafetyFactorSet().getGammaMin();
                            // A factor below the minimum is red, e.g. Fmin 0.95 against a minimum
                            // of 1.00; equal or above is dark green.
                            if (f < gammaMin) {
                                // The text repeats the comparison with the minimum.
                                string = "Fmin = " + PropertyPanelUtils.formatSafetyCoefficient(f) + " (Fmin < \u0393min = " + Tools.formatValue(gammaMin, GUIFactory.DECIMAL_FORMATTER_00) + ")";
                                // Red marks the failing case.
                                coloredStrings.add(new ColoredString(string, Color.RED));
                            } else {
                                // The passing text uses the greater-or-equal sign.
                                string = "Fmin = " + PropertyPanelUtils.formatSafetyCoefficient(f) + " (Fmin \u2265 \u0393min = " + Tools.formatValue(gammaMin, GUIFactory.DECIMAL_FORMATTER_00) + ")";
                                // Added in dark green.
                                coloredStrings.add(new ColoredString(string, DARK_GREEN));
                            }
                        }
                    }

                } else {
                    // When results exist on disk but are not loaded, a grey notice replaces the
                    // criterion.
                    if (stabilityResultManager.resultFilesExist() && stabilityResultManager.getSituation().getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE) {
                        // The notice text comes from the label resources.
                        string = "[" + Resource.getLabel("resultats_non_charges") + "]";
                        // Added in grey.
                        coloredStrings.add(new ColoredString(string, Color.GRAY));
                    }
                }

                // Running x offset in model units for the third-row pieces.
                double offset = 0;
                // First pass: positions every piece and records its width; drawing happens later,
                // after the frame is filled.
                for (ColoredString coloredString : coloredStrings) {
                    // The row is 20 (40 in print) screen units above the bottom edge.
                    NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(
                        coloredString.string,
                        graphicalRectangle.getX() + 25 / zoomFactor + offset,
                        - graphicalRectangle.getY() + graphicalRectangle.getHeight() - (printDrawing ? 40 : 20) / zoomFactor,
                        NewAnchorLocation.BOTTOM_LEFT_CENTERED,
                        g2d.getFont()
                    );
                    // Stored so the drawing pass reuses the same positioned shape.
                    coloredString.fontShape = fontShape;
                    // Each piece adds its screen width plus a 7 unit gap, converted to model
                    // units.
                    offset += (fontShape.getBounds(g2d).getWidth() + 7) / zoomFactor;
                }
                // The gap after the last piece is removed, e.g. widths 40 and 60 give
                // (47+67-7)/zoom, so 107 screen units.
                offset -= 7 / zoomFactor;

                // The frame is as wide as the widest row; the third row's offset is converted back
                // to screen units.
                double maxWidth = Tools.max(new double[]{
                    fontShape1.getBounds(g2d).getWidth(),
                    fontShape2.getBounds(g2d).getWidth(),
                    offset * zoomFactor
                });
                // The frame starts 20 screen units from the left edge and 65 (130 in print) above
                // the bottom edge, so it encloses all three rows, with 12 extra units of width for
                // margins.
                Rectangle2D frame = new Rectangle2D.Double(
                    graphicalRectangle.getX() + 20 / zoomFactor,
                    - graphicalRectangle.getY() + graphicalRectangle.getHeight() - (printDrawing ? 130 : 65) / zoomFactor,
                    (maxWidth + 12) / zoomFactor,
                    (printDrawing ? 106 : 53) / zoomFactor
                );

                // A half-transparent white background (alpha 150) keeps the caption readable over
                // the drawing.
                g2d.setColor(Tools.getAlphaizedColor(Color.WHITE, 150));
                // Fills the frame background.
                g2d.fill(frame);
                // The border is drawn in black.
                g2d.setColor(Color.BLACK);
                // Default stroke scaled with the view.
                g2d.setStroke(new AdaptiveStroke(paintInfo));
                // Outlines the frame.
                g2d.draw(frame);

                // The rows are drawn after the frame so they appear on top of its background.
                fontShape1.prepareGraphics2D(g2d, zoomFactor);
                // Draws the method row.
                fontShape1.fill(g2d);
                // Restores the graphics after the method row.
                fontShape1.restoreGraphics2D(g2d);

                // Same prepare, fill and restore sequence for the second row.
                fontShape2.prepareGraphics2D(g2d, zoomFactor);
                // Draws the safety factor set row.
                fontShape2.fill(g2d);
                // Restores the graphics after the second row.
                fontShape2.restoreGraphics2D(g2d);

                // Second pass over the pieces laid out above.
                for (ColoredString coloredString : coloredStrings) {
                    // Each piece is drawn in its own colour.
                    g2d.setColor(coloredString.color);
                    // Prepare, fill and restore, in this order.
                    coloredString.fontShape.prepareGraphics2D(g2d, zoomFactor);
                    // Draws the piece.
                    coloredString.fontShape.fill(g2d);
                    // Restores the graphics after the piece.
                    coloredString.fontShape.restoreGraphics2D(g2d);
                }

                // Reset default font and font size
                g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(TalrenFontPolicy.STANDARD_FONT_SIZE_AS_FLOAT));
            } else { // wall calculation results

                // One shared maximum scales every arrow in the frame, so arrow lengths stay
                // comparable between actions.
                double maxAbsQ = LinearLoadUtils.getMaximumAbsoluteLinearQ();

                // With no combination selected, single actions are drawn; otherwise the
                // combination's weighted forces are drawn.
                if (stabilityResultManager.getSelectedCombination() == null) {

                    // The selected action is drawn red and thicker, and may also bring up its
                    // pressure diagram below.
                    ReadOnlyWallAction selectedAction = stabilityResultManager.getSelectedAction();

                    // Local external calculation draws the wall-level actions, each as one arrow.
                    if (stabilityResultManager.getSituation().getWallStabilityCalculationType() == WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {

                        // Each call passes the manager's point and component getters for one
                        // action, whether it is the selected one, and its colour; the same pattern
                        // repeats for every action below.
                        draw(g2d, paintInfo, stabilityResultManager::getWmApplicationPoint, stabilityResultManager::getWmHk, stabilityResultManager::getWmVk, selectedAction == WallActionUtils.WALL_WEIGHT_ACTION, WallActionUtils.WALL_WEIGHT_ACTION_COLOR, maxAbsQ);

                        // Upstream earth weight action.
                        draw(g2d, paintInfo, stabilityResultManager::getWsApplicationPoint, stabilityResultManager::getWsHk, stabilityResultManager::getWsVk, selectedAction == WallActionUtils.UPSTREAM_EARTH_WEIGHT_ACTION, WallActionUtils.UPSTREAM_EARTH_WEIGHT_ACTION_COLOR, maxAbsQ);

                        // Downstream earth weight action.
                        draw(g2d, paintInfo, stabilityResultManager::getWsaApplicationPoint, stabilityResultManager::getWsaHk, stabilityResultManager::getWsaVk, selectedAction == WallActionUtils.DOWNSTREAM_EARTH_WEIGHT_ACTION, WallActionUtils.DOWNSTREAM_EARTH_WEIGHT_ACTION_COLOR, maxAbsQ);

                        // Upstream water pressure action.
                        draw(g2d, paintInfo, stabilityResultManager::getPwApplicationPoint, stabilityResultManager::getPwHk, stabilityResultManager::getPwVk, selectedAction == WallActionUtils.UPSTREAM_WATER_PRESSURE_ACTION, WallActionUtils.UPSTREAM_WATER_PRESSURE_ACTION_COLOR, maxAbsQ);

                        // Downstream water pressure action.
                        draw(g2d, paintInfo, stabilityResultManager::getPwaApplicationPoint, stabilityResultManager::getPwaHk, stabilityResultManager::getPwaVk, selectedAction == WallActionUtils.DOWNSTREAM_WATER_PRESSURE_ACTION, WallActionUtils.DOWNSTREAM_WATER_PRESSURE_ACTION_COLOR, maxAbsQ);

                        // Upstream earth pressure action.
                        draw(g2d, paintInfo, stabilityResultManager::getPaApplicationPoint, stabilityResultManager::getPaHk, stabilityResultManager::getPaVk, selectedAction == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION, WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION_COLOR, maxAbsQ);

                        // Downstream earth pressure action.
                        draw(g2d, paintInfo, stabilityResultManager::getPbApplicationPoint, stabilityResultManager::getPbHk, stabilityResultManager::getPbVk, selectedAction == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION, WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION_COLOR, maxAbsQ);

                        // Base water pressure action.
                        draw(g2d, paintInfo, stabilityResultManager::getPwbaseApplicationPoint, stabilityResultManager::getPwbaseHk, stabilityResultManager::getPwbaseVk, selectedAction == WallActionUtils.BASE_WATER_PRESSURE_ACTION, WallActionUtils.BASE_WATER_PRESSURE_ACTION_COLOR, maxAbsQ);

                        // Load torsors are drawn grey unless their action is selected.
                        for (WallLoadTorsor torsor : stabilityResultManager.getWallLoadTorsors()) {
                            // The cast makes the compiler pick the overload taking separate x and
                            // y suppliers rather than the one taking a point supplier.
                            draw(g2d, paintInfo, (DoubleSupplier) torsor::getX, torsor::getY, torsor::getHk, torsor::getVk, selectedAction == torsor.getAction(), Color.GRAY, maxAbsQ);
                        }

                        // Near load torsors, drawn the same way.
                        for (WallLoadTorsor torsor : stabilityResultManager.getNearLoadTorsors()) {
                            // Same cast to choose the x and y overload.
                            draw(g2d, paintInfo, (DoubleSupplier) torsor::getX, torsor::getY, torsor::getHk, torsor::getVk, selectedAction == torsor.getAction(), Color.GRAY, maxAbsQ);
                        }

                        // Far load torsors, drawn the same way.
                        for (WallLoadTorsor torsor : stabilityResultManager.getFarLoadTorsors()) {
                            // Same cast to choose the x and y overload.
                            draw(g2d, paintInfo, (DoubleSupplier) torsor::getX, torsor::getY, torsor::getHk, torsor::getVk, selectedAction == torsor.getAction(), Color.GRAY, maxAbsQ);
                        }

                    } else if (stabilityResultManager.getSituation().getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION) {

                        // Internal calculation draws only the block picked by this identifier.
                        int selectedBlockIdentifier = stabilityResultManager.getSelectedBlockIdentifier();

                        // Identifiers below 1 draw nothing for single actions.
                        if (selectedBlockIdentifier >= 1) {
                            // Finds the block result with that identifier, or null if none
                            // matches.
                            BlockResult blockResult = stabilityResultManager.getBlockResults().stream().filter(aBlockResult -> aBlockResult.getIdentifier() == selectedBlockIdentifier).findAny().orElse(null);
                            // A missing block draws nothing.
                            if (blockResult != null) {

                                // The cumulated torsor is skipped for the block whose identifier
                                // equals the wall's block count.
                                if (selectedBlockIdentifier != stabilityResultManager.getSituation().getSelectedWall().getBlockCount()) {
                                    // Cumulated torsor of the selected block.
                                    draw(g2d, paintInfo, (DoubleSupplier) blockResult::getTcumX, blockResult::getTcumY, blockResult::getTcumHk, blockResult::getTcumVk, selectedAction == WallActionUtils.BLOCK_CUMULATED_TORSOR_ACTION, WallActionUtils.BLOCK_CUMULATED_TORSOR_ACTION_COLOR, maxAbsQ);
                                }

                                // Block weight.
                                draw(g2d, paintInfo, (DoubleSupplier) blockResult::getWblockX, blockResult::getWblockY, blockResult::getWblockHk, blockResult::getWblockVk, selectedAction == WallActionUtils.BLOCK_WEIGHT_ACTION, WallActionUtils.BLOCK_WEIGHT_ACTION_COLOR, maxAbsQ);

                                // Block upstream earth weight.
                                draw(g2d, paintInfo, (DoubleSupplier) blockResult::getWsblockX, blockResult::getWsblockY, blockResult::getWsblockHk, blockResult::getWsblockVk, selectedAction == WallActionUtils.BLOCK_UPSTREAM_EARTH_WEIGHT_ACTION, WallActionUtils.BLOCK_UPSTREAM_EARTH_WEIGHT_ACTION_COLOR, maxAbsQ);

                                // Block upstream earth pressure.
                                draw(g2d, paintInfo, (DoubleSupplier) blockResult::getPablockX, blockResult::getPablockY, blockResult::getPablockHk, blockResult::getPablockVk, selectedAction == WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION, WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION_COLOR, maxAbsQ);

                                // Each block torsor is grey unless its action is selected.
                                for (WallLoadTorsor torsor : blockResult.getBlockTorsors()) {
                                    // Same cast to choose the x and y overload.
                                    draw(g2d, paintInfo, (DoubleSupplier) torsor::getX, torsor::getY, torsor::getHk, torsor::getVk, selectedAction == torsor.getAction(), Color.GRAY, maxAbsQ);
                                }

                                // The soil reaction is drawn only when the block has one.
                                if (blockResult.isRsoilPresent()) {
                                    // Block soil reaction.
                                    draw(g2d, paintInfo, (DoubleSupplier) blockResult::getRsoilX, blockResult::getRsoilY, blockResult::getRsoilHk, blockResult::getRsoilVk, selectedAction == WallActionUtils.BLOCK_SOIL_REACTION_ACTION, WallActionUtils.BLOCK_SOIL_REACTION_ACTION_COLOR, maxAbsQ);
                                }
                            }
                        }
                    }

                    // The pressure diagram of the selected action, if it has one; null leaves
                    // nothing more to draw.
                    ReadOnlyWallEarthPressureDiagram diagram = null;
                    // Only a selected action can bring up a diagram.
                    if (selectedAction != null) {
                        // Cellular walls outside local external calculation take their diagrams
                        // from the selected block.
                        if (stabilityResultManager.getSituation().getWallStabilityCalculationType() != WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION && stabilityResultManager.getSituation().getSelectedWall().getWallType().isCellular()) {
                            // Looks up the block again by the manager's selected identifier.
                            BlockResult blockResult = stabilityResultManager.getBlockResults().stream().filter(aBlockResult -> aBlockResult.getIdentifier() == stabilityResultManager.getSelectedBlockIdentifier()).findAny().orElse(null);
                            // No matching block means no diagram.
                            if (blockResult != null) {
                                // The block's own earth pressure is requested with a null action.
                                if (selectedAction == WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION) {
                                    // The block's earth pressure diagram.
                                    diagram = blockResult.getBlockEarthPressureDiagram(null);
                                } else {
                                    // Other actions are placed upstream or downstream of the wall
                                    // first.
                                    WallRelativeLocation location = new WallRelativeLocationCalculator(selectedAction).compute();
                                    // Only upstream actions have a block diagram; downstream ones
                                    // leave the diagram null.
                                    if (location.isUpstream()) {
                                        // Block diagram for that action.
                                        diagram = blockResult.getBlockEarthPressureDiagram(selectedAction);
                                    }
                                }
                            }
                        } else {
                            // The wall-level earth pressure actions are requested with a null
                            // action.
                            if (selectedAction == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION) {
                                // Active diagram for upstream earth pressure.
                                diagram = stabilityResultManager.getSituation().getWallActiveEarthPressureDiagramForAction(null);
                            } else if (selectedAction == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION) {
                                // Passive diagram for downstream earth pressure.
                                diagram = stabilityResultManager.getSituation().getWallPassiveEarthPressureDiagramForAction(null);
                            } else if (selectedAction == WallActionUtils.UPSTREAM_WATER_PRESSURE_ACTION) {
                                // Water diagrams are built directly from the situation.
                                diagram = new UpstreamWaterPressureDiagram(stabilityResultManager.getSituation());
                            } else if (selectedAction == WallActionUtils.DOWNSTREAM_WATER_PRESSURE_ACTION) {
                                // Downstream water diagram.
                                diagram = new DownstreamWaterPressureDiagram(stabilityResultManager.getSituation());
                            } else if (selectedAction == WallActionUtils.BASE_WATER_PRESSURE_ACTION) {
                                // Base water diagram.
                                diagram = new BaseWaterPressureDiagram(stabilityResultManager.getSituation());
                            } else {
                                // Any other action is placed upstream or downstream of the wall.
                                WallRelativeLocation location = new WallRelativeLocationCalculator(selectedAction).compute();
                                // Upstream actions use the active diagram for that action.
                                if (location.isUpstream()) {
                                    // Active diagram for the action.
                                    diagram = stabilityResultManager.getSituation().getWallActiveEarthPressureDiagramForAction(selectedAction);
                                } else if (location.isDownstream()) {
                                    // Downstream actions use the passive one; an action that is
                                    // neither gets no diagram.
                                    diagram = stabilityResultManager.getSituation().getWallPassiveEarthPressureDiagramForAction(selectedAction);
                                }
                            }
                        }
                    }
                    if (diagram != null) {

                        // Each leg of the diagram gets its own load painter and, where available,
                        // its critical spiral.
                        for (int i = 0; i < diagram.getLegCount(); i++) {
                            // Wraps one leg of the diagram as a distributed load.
                            CompiledDistributedLoadPainter painter = new CompiledDistributedLoadPainter(new WallEarthPressureDistributedLoad(diagram, i));
                            // The paint mode mirrors the diagram choice: earth pressure actions
                            // use active or passive style and water actions their own styles.
                            if (selectedAction == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION || selectedAction == WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION) {
                                // Active style.
                                painter.setPaintMode(CompiledDistributedLoadPaintMode.ACTIVE_EARTH_PRESSURE_LOAD);
                            } else if (selectedAction == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION) {
                                // Passive style.
                                painter.setPaintMode(CompiledDistributedLoadPaintMode.PASSIVE_EARTH_PRESSURE_LOAD);
                            } else if (selectedAction == WallActionUtils.UPSTREAM_WATER_PRESSURE_ACTION) {
                                // Upstream water style.
                                painter.setPaintMode(CompiledDistributedLoadPaintMode.UPSTREAM_WATER_LOAD);
                            } else if (selectedAction == WallActionUtils.DOWNSTREAM_WATER_PRESSURE_ACTION) {
                                // Downstream water style.
                                painter.setPaintMode(CompiledDistributedLoadPaintMode.DOWNSTREAM_WATER_LOAD);
                            } else if (selectedAction == WallActionUtils.BASE_WATER_PRESSURE_ACTION) {
                                // Base water style.
                                painter.setPaintMode(CompiledDistributedLoadPaintMode.BASE_WATER_LOAD);
                            } else {
                                // Other actions take their style from their position relative to
                                // the wall.
                                WallRelativeLocation location = new WallRelativeLocationCalculator(selectedAction).compute();
                                if (location.isUpstream()) {
                                    // Upstream gives the active style.
                                    painter.setPaintMode(CompiledDistributedLoadPaintMode.ACTIVE_EARTH_PRESSURE_LOAD);
                                } else if (location.isDownstream()) {
                                    // Downstream gives the passive style.
                                    painter.setPaintMode(CompiledDistributedLoadPaintMode.PASSIVE_EARTH_PRESSURE_LOAD);
                                } else {
                                    // Neither side falls back to the project load style.
                                    painter.setPaintMode(CompiledDistributedLoadPaintMode.PROJECT_LOAD);
                                }
                            }
                            // Paints this leg's load.
                            painter.paint(g2d, paintInfo);

                            // A leg may have no spirals; null skips the spiral.
                            Sequence<FailureSpiral> failureSpirals = diagram.getFailureSpirals(i);
                            if (failureSpirals != null) {
                                // The index can be out of range, so it is checked before use.
                                int criticalFailureSpiralIndex = diagram.getCriticalFailureSpiralIndex(i);
                                // Draws only when the list is non-empty and 0 <= index < size,
                                // e.g. index -1 or index 3 with three spirals draws nothing.
                                if (! failureSpirals.isEmpty() && criticalFailureSpiralIndex >= 0 && criticalFailureSpiralIndex < failureSpirals.size()) {
                                    // The leg's critical spiral.
                                    new FailureSpiralPainter(failureSpirals.get(criticalFailureSpiralIndex), true).paint(g2d, paintInfo);
                                }
                            }

                        }

                    }

                } else { // combination selected

                    // A combination is selected: actions are drawn scaled by the combination's
                    // factors.
                    ReadOnlyWallCombination combination = stabilityResultManager.getSelectedCombination();

                    // Local external draws every wall action with its factor and none marked
                    // selected.
                    if (stabilityResultManager.getSituation().getWallStabilityCalculationType() == WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {

                        // The extra supplier gives the factor multiplied into both components; the
                        // same pattern repeats below.
                        draw(g2d, paintInfo, stabilityResultManager::getWmApplicationPoint, stabilityResultManager::getWmHk, stabilityResultManager::getWmVk, combination::getGammaWm, false, WallActionUtils.WALL_WEIGHT_ACTION_COLOR, maxAbsQ);

                        // Upstream earth weight with its factor.
                        draw(g2d, paintInfo, stabilityResultManager::getWsApplicationPoint, stabilityResultManager::getWsHk, stabilityResultManager::getWsVk, combination::getGammaWs, false, WallActionUtils.UPSTREAM_EARTH_WEIGHT_ACTION_COLOR, maxAbsQ);

                        // Downstream earth weight with its factor.
                        draw(g2d, paintInfo, stabilityResultManager::getWsaApplicationPoint, stabilityResultManager::getWsaHk, stabilityResultManager::getWsaVk, combination::getGammaWsa, false, WallActionUtils.DOWNSTREAM_EARTH_WEIGHT_ACTION_COLOR, maxAbsQ);

                        // Upstream water pressure with its factor.
                        draw(g2d, paintInfo, stabilityResultManager::getPwApplicationPoint, stabilityResultManager::getPwHk, stabilityResultManager::getPwVk, combination::getGammaPw, false, WallActionUtils.UPSTREAM_WATER_PRESSURE_ACTION_COLOR, maxAbsQ);

                        // Downstream water pressure with its factor.
                        draw(g2d, paintInfo, stabilityResultManager::getPwaApplicationPoint, stabilityResultManager::getPwaHk, stabilityResultManager::getPwaVk, combination::getGammaPwa, false, WallActionUtils.DOWNSTREAM_WATER_PRESSURE_ACTION_COLOR, maxAbsQ);

                        // Upstream earth pressure with its factor.
                        draw(g2d, paintInfo, stabilityResultManager::getPaApplicationPoint, stabilityResultManager::getPaHk, stabilityResultManager::getPaVk, combination::getGammaP, false, WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION_COLOR, maxAbsQ);

                        // Downstream earth pressure with its factor.
                        draw(g2d, paintInfo, stabilityResultManager::getPbApplicationPoint, stabilityResultManager::getPbHk, stabilityResultManager::getPbVk, combination::getGammaB, false, WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION_COLOR, maxAbsQ);

                        // Base water pressure with its factor.
                        draw(g2d, paintInfo, stabilityResultManager::getPwbaseApplicationPoint, stabilityResultManager::getPwbaseHk, stabilityResultManager::getPwbaseVk, combination::getGammaPwbase, false, WallActionUtils.BASE_WATER_PRESSURE_ACTION_COLOR, maxAbsQ);

                        // Result for this combination, or null when there is none.
                        CombinationResult1 combinationResult = stabilityResultManager.getCombinationResult(combination);
                        // No result means no resultant arrow.
                        if (combinationResult != null) {
                            // The resultant is passed as selected, so it is drawn red and thick;
                            // the black colour given is not used.
                            draw(g2d, paintInfo, () -> new ImmutablePoint(combinationResult.getXe(), combinationResult.getYe()), combinationResult::getHde, combinationResult::getVde, true, Color.BLACK, maxAbsQ);
                        }

                    } else if (stabilityResultManager.getSituation().getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION) {
                        // The identifier decides between all blocks and one block.
                        int selectedBlockIdentifier = stabilityResultManager.getSelectedBlockIdentifier();
                        // With no block selected (identifier 0 or less), the resultant of every
                        // block is drawn.
                        if (selectedBlockIdentifier <= 0) {
                            // Visits every block result.
                            for (BlockResult blockResult : stabilityResultManager.getBlockResults()) {
                                // Each block keeps its own result per combination; null skips the
                                // block.
                                CombinationResult2 combinationResult = blockResult.getCombinationResult(combination);
                                // A block without a result is skipped.
                                if (combinationResult != null) {
                                    // Drawn in black, not selected.
                                    draw(g2d, paintInfo, () -> new ImmutablePoint(combinationResult.getXe(), combinationResult.getYe()), combinationResult::getHde, combinationResult::getVde, false, Color.BLACK, maxAbsQ);
                                }
                            }
                        } else {
                            // Finds the selected block, or null.
                            BlockResult blockResult = stabilityResultManager.getBlockResults().stream().filter(aBlockResult -> aBlockResult.getIdentifier() == selectedBlockIdentifier).findAny().orElse(null);
                            // A missing block draws nothing.
                            if (blockResult != null) {
                                // The block's result for this combination.
                                CombinationResult2 combinationResult = blockResult.getCombinationResult(combination);
                                // No result means no arrow.
                                if (combinationResult != null) {
                                    // Same black resultant arrow for the single block.
                                    draw(g2d, paintInfo, () -> new ImmutablePoint(combinationResult.getXe(), combinationResult.getYe()), combinationResult::getHde, combinationResult::getVde, false, Color.BLACK, maxAbsQ);
                                }
                            }
                        }
                    }

                }

            }

        } catch (Exception e2) {
            // Only the stack trace is printed; whatever was drawn before the failure stays on the
            // canvas.
            e2.printStackTrace();
        }

    }

    /**
     * Turns a point supplier into x and y suppliers that give NaN when the point is null, so the
     * final draw skips the arrow; with no factor, it goes on through the overload that uses 1.0.
     */
    private static void draw(Graphics2D g2d, PaintInfo paintInfo, Supplier<ImmutablePoint> applicationPointSupplier, DoubleSupplier hkSupplier, DoubleSupplier vkSupplier, boolean selected, Color color, double maxAbsQ) {
        // The cast picks the overload with separate x and y suppliers.
        draw(g2d, paintInfo,
            (DoubleSupplier) () -> applicationPointSupplier.get() == null ? Double.NaN : applicationPointSupplier.get().getX(),
            () -> applicationPointSupplier.get() == null ? Double.NaN : applicationPointSupplier.get().getY(),
            hkSupplier,
            vkSupplier,
            selected,
            color,
            maxAbsQ);
    }

    /**
     * Adds a constant factor of 1.0, so unfactored actions keep their components unchanged.
     */
    private static void draw(Graphics2D g2d, PaintInfo paintInfo, DoubleSupplier xSupplier, DoubleSupplier ySupplier, DoubleSupplier hkSupplier, DoubleSupplier vkSupplier, boolean selected, Color color, double maxAbsQ) {
        // Forwards to the full overload.
        draw(g2d, paintInfo, xSupplier, ySupplier, hkSupplier, vkSupplier, () -> 1.0, selected, color, maxAbsQ);
    }

    /**
     * Same null-to-NaN point split as above, for factored actions.
     */
    private static void draw(Graphics2D g2d, PaintInfo paintInfo, Supplier<ImmutablePoint> applicationPointSupplier, DoubleSupplier hkSupplier, DoubleSupplier vkSupplier, DoubleSupplier gammaSupplier, boolean selected, Color color, double maxAbsQ) {
        // Forwards to the full overload.
        draw(g2d, paintInfo,
            () -> applicationPointSupplier.get() == null ? Double.NaN : applicationPointSupplier.get().getX(),
            () -> applicationPointSupplier.get() == null ? Double.NaN : applicationPointSupplier.get().getY(),
            hkSupplier,
            vkSupplier,
            gammaSupplier,
            selected,
            color,
            maxAbsQ);
    }

    /**
     * Draws one force as an arrow whose tip is at the application point and whose length is
     * proportional to the factored components. Zero forces and missing points draw nothing.
     */
    private static void draw(Graphics2D g2d, PaintInfo paintInfo, DoubleSupplier xSupplier, DoubleSupplier ySupplier, DoubleSupplier hkSupplier, DoubleSupplier vkSupplier, DoubleSupplier gammaSupplier, boolean selected, Color color, double maxAbsQ) {
        // Read once; the zero test uses the unfactored values.
        double hk = hkSupplier.getAsDouble();
        // Vertical component, also unfactored here.
        double vk = vkSupplier.getAsDouble();
        // A force with both components zero has no direction, so nothing is drawn.
        if (hk == 0.0 && vk == 0.0) {
            return;
        }
        // Zoom used for the arrow length and arrowhead size.
        double zoomFactor = paintInfo.getZoomFactor();
        // NaN here comes from a null application point.
        double x = xSupplier.getAsDouble();
        // Same NaN marker for y.
        double y = ySupplier.getAsDouble();
        // A missing point draws nothing.
        if (Double.isNaN(x) || Double.isNaN(y)) {
            return;
        }
        // Combination factor, or 1.0 for plain actions.
        double gamma = gammaSupplier.getAsDouble();
        // Scales both components, e.g. hk 40 with factor 1.35 becomes 54.
        hk *= gamma;
        // Vertical component scaled by the same factor.
        vk *= gamma;
        // Selected forces are red, all others use the given colour.
        g2d.setColor(selected ? Color.RED : color);
        // A thicker 2.5 stroke marks selection.
        g2d.setStroke(new AdaptiveStroke(selected ? 2.5f : 1.0f, paintInfo));
        // Model length per unit of force, chosen so the largest absolute force spans the project's
        // pixel length on screen, e.g. 100 pixels, zoom 1, maxAbsQ 50 gives 2.
        double length = ProjectUtils.getProject().getLinearLoadPixelLength() / zoomFactor / maxAbsQ;
        // The shaft runs from 1/30 of the length away from the point out to the full length, on
        // the side opposite the force direction; with the numbers above and hk 50, vk 0 it spans
        // x-3.33 to x-100.
        g2d.draw(new Line2D.Double(x - length * hk / 30.0, -y - length * vk / 30.0, x - length * hk, -y - length * vk));
        // Direction from the tip back along the shaft, in drawing coordinates.
        double angle = Math.atan2(-vk, -hk);
        // Triangular arrowhead at the application point.
        Path2D arrowHead = new Path2D.Double();
        // The tip sits exactly on the application point.
        arrowHead.moveTo(x, -y);
        // Each wing is 15 screen units long, 0.3 rad off the shaft direction.
        arrowHead.lineTo(x + 15 / zoomFactor * Math.cos(angle + 0.3), -y + 15 / zoomFactor * Math.sin(angle + 0.3));
        // Second wing on the other side of the shaft.
        arrowHead.lineTo(x + 15 / zoomFactor * Math.cos(angle - 0.3), -y + 15 / zoomFactor * Math.sin(angle - 0.3));
        // Closes the triangle.
        arrowHead.closePath();
        // Fills the arrowhead.
        g2d.fill(arrowHead);
    }

    /**
     * Chooses the painter by the surface's runtime type: circle, polyline or spiral; any other
     * type gives null.
     */
    private static ExcentricPainter getPainter(FailureSurface failureSurface) {
        // Circle surfaces.
        if (failureSurface instanceof FailureCircle) {
            // Wraps the surface in its circle painter.
            return new FailureCirclePainter((FailureCircle) failureSurface);
        } else if (failureSurface instanceof FailurePolyline) {
            // Polyline surfaces.
            return new FailurePolylinePainter((FailurePolyline) failureSurface);
        } else if (failureSurface instanceof FailureSpiral) {
            // Spiral surfaces, built with the single-argument constructor.
            return new FailureSpiralPainter((FailureSpiral) failureSurface);
        } else {
            // Any other type returns null.
            return null;
        }
    }

    // Colored string for painting failure surfaces' criterion results
    private static class ColoredString {
        /**
         * Text of one caption piece.
         */
        private final String string;
        /**
         * Colour used when the piece is drawn.
         */
        private final Color color;
        /**
         * Set during layout in paint and read again during drawing, so it is null until the layout
         * pass runs.
         */
        private NewAdaptiveFontShape fontShape;
        /**
         * Only text and colour are given; the shape is attached later.
         */
        private ColoredString(String string, Color color) {
            // Stores the text.
            this.string = string;
            // Stores the colour.
            this.color = color;
        }
    }

}
