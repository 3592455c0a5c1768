/*
 * Renders one chart into a Swing panel: an inner component paints the title, key legend, axes with
 * grid ticks, curves, point markers and a hover tooltip, and mouse listeners feed that tooltip.
 * Each paint clears a shared list of plotted-area records, lays the cell out from top to bottom
 * (title, plot, abscissa labels, legend) and registers the plot rectangle with its value ranges.
 * The mouse-move handler then looks the pointer up in that list, converts it to data coordinates
 * and stores the result for the next paint. The list also serves as the lock for the pointer
 * state, and getLockObject hands it out. Static helpers pick 1-2-5 tick steps and map between
 * values and pixels on linear or base-10 logarithmic axes, while setChartSize, getOffscreenImage
 * and getClone produce sized, rasterized or duplicated panels.
 */
package evrilio.talren.gui.chart;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;

import evrilio.common.Dimension2D;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedWindow;
import evrilio.common.Selector;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;

/**
 * A panel able to display given <i>Talren</i> charts and manage some of their display options.
 * <p>
 * Default preferred dimensions are [<nobr>50 x 50</nobr>].
 */
public class ChartPanel extends JPanel {

    /**
     * Inner component that does all the painting and receives the mouse events; the panel only
     * hosts it in the centre of its border layout, so the plot fills whatever size the panel is
     * given.
     */
    private final JComponent drawComponent;
    /**
     * Chart being displayed; while it is null the painter returns early and leaves the plot
     * registry empty. Replaced through setChart, which triggers a repaint.
     */
    private Chart chart;
    /**
     * Multiplier folded into the size factor used for every font, margin and dash length during
     * painting; the single-argument constructor passes 2.0.
     */
    private final double                         fontRatio;
    /**
     * One record per plotted area from the most recent paint, holding its pixel rectangle and
     * value ranges; mouse handling reads it to map the pointer back to data. The same object is
     * the monitor that guards it and mouseInfo.
     */
    private final List2<ChartInfo> chartInfos;
    /**
     * Pointer position in data and pixel coordinates for the chart under the mouse, or null when
     * the pointer is outside every plotted area; the mouse listeners write it while holding the
     * chartInfos lock, and the tooltip step reads it under the same lock.
     */
    private MouseInfo                            mouseInfo;

    /**
     * These three strings are derived at construction and only handed on to the copy built by
     * getClone; painting reads the title and axis names from the chart itself.
     */
    private String _nom;
    private String _titreX;
    private String _titreY;
    /**
     * When true, every vertical conversion measures from the maximum instead of the minimum, so
     * the vertical maximum sits at the bottom edge of the plot and the minimum at the top; the
     * mouse lookup uses the same flag, so tooltips keep matching the drawing.
     */
    private boolean                              yInverted;
    /**
     * Set by removeChartTitle; the title is then skipped and only the fixed 10-pixel top margin
     * remains above the plot.
     */
    private boolean                              chartTitleRemoved;
    /**
     * Set by removeKeyLegend; no curve name is measured or drawn, but the legend band of 12 size
     * units is still reserved at the bottom of the cell.
     */
    private boolean                              keyLegendRemoved;
    /**
     * Decides which axis gets the darker line at value zero: the horizontal grid line through zero
     * under VERTICAL_AXIS_VERSUS_HORIZONTAL_AXIS, and the vertical one under
     * HORIZONTAL_AXIS_VERSUS_VERTICAL_AXIS.
     */
    private final AxisOrder axisOrder;

    private static int                                             minMaxHeight            = 0;

    /**
     * Candidate tick steps in a 1-2-5 progression, ascending from 1e-10 to 5e10. generateTicks
     * takes the first step that leaves enough pixels between ticks, so the ascending order
     * matters, and generateLogarithmicTicks uses the first entry as its lowest decade when the
     * minimum is not positive.
     */
    private static final double[] TICK_OFFSETS = new double[]{
            1.0E-10, 2.0E-10, 5.0E-10,
            1.0E-9, 2.0E-9, 5.0E-9,
            1.0E-8, 2.0E-8, 5.0E-8,
            1.0E-7, 2.0E-7, 5.0E-7,
            1.0E-6, 2.0E-6, 5.0E-6,
            1.0E-5, 2.0E-5, 5.0E-5,
            1.0E-4, 2.0E-4, 5.0E-4,
            1.0E-3, 2.0E-3, 5.0E-3,
            1.0E-2, 2.0E-2, 5.0E-2,
            1.0E-1, 2.0E-1, 5.0E-1,
            1.0E+0, 2.0E+0, 5.0E+0,
            1.0E+1, 2.0E+1, 5.0E+1,
            1.0E+2, 2.0E+2, 5.0E+2,
            1.0E+3, 2.0E+3, 5.0E+3,
            1.0E+4, 2.0E+4, 5.0E+4,
            1.0E+5, 2.0E+5, 5.0E+5,
            1.0E+6, 2.0E+6, 5.0E+6,
            1.0E+7, 2.0E+7, 5.0E+7,
            1.0E+8, 2.0E+8, 5.0E+8,
            1.0E+9, 2.0E+9, 5.0E+9,
            1.0E+10, 2.0E+10, 5.0E+10
    };
    /**
     * Fill colour of the hover tooltip box.
     */
    private static final Color TOOLTIP_COLOR           = new Color(179, 217, 255);
    /**
     * Light grey for ordinary grid lines; the darker colour on the next line marks the zero line
     * of the one axis chosen by axisOrder.
     */
    private static final Color AXIS_VALUE_STROKE_COLOR = new Color(230, 230, 230);
    private static final Color AXIS_ZERO_STROKE_COLOR  = new Color(170, 170, 170);
    /**
     * Preferred size given by the public constructors; the private constructor applies a preferred
     * size only when its dimension argument is non-null.
     */
    private static final Dimension PREFERRED_DIMENSION     = new Dimension(50, 50);


    /**
     * A default point selector for chart tooltips, accepting only those points such that <i>x</i> &ne; 0.
     */

    public static final Selector<Point2D> X_NOT_NULL_SELECTOR = point -> point.getX() != 0;


    /**
     * A default point selector for chart tooltips, accepting only those points such that <i>y</i> &ne; 0.
     */

    public static final Selector<Point2D> Y_NOT_NULL_SELECTOR = point -> point.getY() != 0;


    /**
     * A default point selector for chart tooltips, accepting all points.
     */

    public static final Selector<Point2D> ALL_POINT_SELECTOR = point -> true;


    /**
     * A default point selector for chart tooltips, accepting no points.
     */

    public static final Selector<Point2D> NONE_POINT_SELECTOR = point -> false;


    //**************************** CONSTRUCTORS ***************************

    /**
     * Builds a chart panel capable of displaying the specified chart.
     */

    public ChartPanel(Chart chart) {

        // Delegates with a font ratio of 2.0, which doubles every font, margin and dash length
        // compared with a ratio of 1, since the size factor is linear in it.
        this(chart, 2.0);

    } // ChartPanel (Chart)


    //**************************** CONSTRUCTORS ***************************

    /**
     * Builds a chart panel capable of displaying the specified chart.
     *
     * @param chart     the chart to be displayed.
     * @param fontRatio a ratio to be applied on font size.
     */

    public ChartPanel(final Chart chart, final double fontRatio) {

        // Each string falls back to empty when the chart or the relevant part is null, so a null
        // chart is accepted and the panel paints nothing until setChart supplies one. The vertical
        // axis starts non-inverted and the default ordering darkens the horizontal zero line.
        this(chart, fontRatio, (chart != null && chart.getTitle() != null && chart.getTitle().getScript1() != null)? chart.getTitle().getScript1().toString() : "",
                (chart != null && chart.getHorizontalAxisName() != null)? chart.getHorizontalAxisName().toString() : "",
                (chart != null && chart.getVerticalAxisName() != null)? chart.getVerticalAxisName().toString() : "", PREFERRED_DIMENSION, false, AxisOrder.VERTICAL_AXIS_VERSUS_HORIZONTAL_AXIS);
    } // ChartPanel (Chart, double)


    //**************************** CONSTRUCTORS ***************************

    /**
     * Builds a chart panel capable of displaying the specified chart.
     *
     * @param chart     the chart to be displayed.
     * @param fontRatio a ratio to be applied on font size.
     */

    private ChartPanel(final Chart chart, final double fontRatio, String nom, String titreX, String titreY, Dimension dim, boolean invertedY, final AxisOrder axisOrder) {

        // The border layout lets the drawing component, added at the end of the constructor, take
        // the whole panel area.
        super(new BorderLayout());
        _nom = nom;
        _titreX = titreX;
        _titreY = titreY;
        yInverted = invertedY;
        chartTitleRemoved = false;
        this.axisOrder = axisOrder;
        keyLegendRemoved = false;
        if (dim != null) {
            setPreferredSize(dim);
        }

        // The anonymous painter reads chart, fontRatio and chartInfos through the enclosing
        // instance only when it runs, so assigning those fields at the end of the constructor
        // works as long as no paint or mouse event reaches it before the constructor returns.
        this.drawComponent = new JComponent() {

            @Override
            protected void paintComponent(final Graphics g) {

                // Lets the superclass paint first; everything after that draws over the white
                // background filled once a chart is known.
                super.paintComponent(g);
                final var g2d = (Graphics2D) g;
                // These quality hints apply to every shape and string drawn through this Graphics
                // for the rest of the paint.
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                        RenderingHints.VALUE_STROKE_PURE);
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                        RenderingHints.VALUE_RENDER_QUALITY);
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2d.setRenderingHint(RenderingHints.KEY_DITHERING,
                        RenderingHints.VALUE_DITHER_ENABLE);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

                // Keeps the current style and size but switches the font family; every later
                // deriveFont call keeps this family and only changes the size.
                g2d.setFont(new Font("Segoe UI", g2d.getFont().getStyle(), g2d.getFont().getSize()));

                // Start time for the slow-paint report printed at the end of the paint.
                final var startTime = System.currentTimeMillis();
                final var totalWidthAsInt = getWidth();
                final var totalHeightAsInt = getHeight();

                final var totalWidth = (double) totalWidthAsInt;
                final var totalHeight = (double) totalHeightAsInt;

                // Single size factor for fonts, margins and dash lengths, growing with the mean of
                // width and height. Example: 400 by 300 pixels gives a mean of 350, so (350 / 883
                // + 1) / 1.7 is about 0.82, and with fontRatio 2 the factor is about 1.64; the
                // 11-unit title font is then about 18 points.
                final var mainDimension = (totalWidth + totalHeight) / 2.0;
                final var mainRatio = (mainDimension / 883.0 + 1.0) / 1.7 * fontRatio;

                // Old plot records are dropped before anything else, so the mouse lookup never
                // maps the pointer with stale bounds; with a null chart the registry stays empty
                // and the next pointer move clears the pointer state.
                synchronized (chartInfos) {
                    chartInfos.clear();
                } // synchronized

                // Do not paint if no data is available
                if (ChartPanel.this.chart == null) {
                    // Returning here also skips the white background fill below.
                    return;
                }


                // Only one chart is drawn, but the layout is written for an array: each entry gets
                // an equal-width column spanning the full height.
                final Chart[] charts = {ChartPanel.this.chart};

                // Prepare drawing rectangles for each chart
                final var cells = new Rectangle2D[charts.length];
                // Example: one chart on a 400-pixel width gives the single cell (0, 0, 400,
                // height).
                final var width = totalWidth / cells.length;
                for (var i = 0; i < cells.length; i++) {
                    cells[i] = new Rectangle2D.Double(i * width, 0, width, totalHeight);
                } // for

                // White background over the whole component, painted before any chart element.
                g2d.setColor(Color.WHITE);
                g2d.fillRect(0, 0, (int) totalWidth, (int) totalHeight);

                // Draw each chart

                for (var chartIndex = 0; chartIndex < charts.length; chartIndex++) {
                    final var chart = charts[chartIndex];
                    final var cellBounds = cells[chartIndex];
                    if (cellBounds == null) {
                        continue;
                    } // if

                    final var curves = chart.getCurves();
                    // Charts whose class carries the SoilOnOrdinate annotation share their
                    // vertical range with the other annotated charts in the array, and only they
                    // can get shaded curve areas; with the single-entry array the linked list
                    // holds just this chart.
                    final var soilChart = chart.getClass().isAnnotationPresent(SoilOnOrdinate.class);
                    final List2<Chart> ordinateLinkedCharts = new SmartList().add2(chart);
                    if (soilChart) {
                        for (final var anotherChart : charts) {
                            if (anotherChart != chart && anotherChart.getClass().isAnnotationPresent(SoilOnOrdinate.class)) {
                                ordinateLinkedCharts.add(anotherChart);
                            } // if
                        } // for
                    } // if

                    // Draws chart Title
                    Dimension2D titleDimensions;
                    double titleHeight;
                    g2d.setColor(Color.BLACK);
                    // Title text uses 11 size units; the legend, axis labels and tooltip use 8, 9
                    // and 9.
                    g2d.setFont(g2d.getFont().deriveFont((float) (11 * mainRatio)));
                    double titleXScale;
                    if (chartTitleRemoved) {
                        titleHeight = 0;
                    } else {
                        final var title = chart.getTitle();
                        if (title != null && title.getScript1() != null) {
                            titleDimensions = title.getScript1().getDimensions(g2d);

                            titleXScale = 1;
                            // A title wider than the cell minus a 10-unit margin is squeezed
                            // horizontally. Example: a 500-pixel title in a 400-pixel cell with a
                            // size factor of 1.64 gets an x scale of (400 - 16.4) / 500, about
                            // 0.77; narrower titles keep a scale of 1.
                            if (titleDimensions.getWidth() > cellBounds.getWidth() - 10 * mainRatio) {
                                titleXScale = (cellBounds.getWidth() - 10 * mainRatio) / titleDimensions.getWidth();
                            } // if

                            // The scale is applied to the whole Graphics and undone right after
                            // painting by its reciprocal, so later drawing stays unscaled; both
                            // transforms have to stay paired.
                            g2d.transform(AffineTransform.getScaleInstance(titleXScale, 1));
                            title.getScript1().paint(g2d, cellBounds.getMinX() + cellBounds.getWidth() / 2 - titleDimensions.getWidth() / 2.0 * titleXScale + 10, cellBounds.getMinY() + titleDimensions.getHeight() + 1.5 * mainRatio);
                            g2d.transform(AffineTransform.getScaleInstance(1 / titleXScale, 1));
                            // The first line's height plus a 5-unit gap; a second line adds only
                            // its own height.
                            titleHeight = titleDimensions.getHeight() + 5 * mainRatio;


                            // An optional second title line is measured and squeezed on its own,
                            // with its baseline one line height below the first.
                            if (title.getScript2() != null) {
                                titleDimensions = title.getScript2().getDimensions(g2d);

                                titleXScale = 1;
                                if (titleDimensions.getWidth() > cellBounds.getWidth() - 10 * mainRatio) {
                                    titleXScale = (cellBounds.getWidth() - 10 * mainRatio) / titleDimensions.getWidth();
                                } // if

                                g2d.transform(AffineTransform.getScaleInstance(titleXScale, 1));
                                title.getScript2().paint(g2d, cellBounds.getMinX() + cellBounds.getWidth() / 2 - titleDimensions.getWidth() / 2.0 * titleXScale + 10, cellBounds.getMinY() + 2 * titleDimensions.getHeight() + 1.51 * mainRatio);
                                g2d.transform(AffineTransform.getScaleInstance(1 / titleXScale, 1));
                                titleHeight += titleDimensions.getHeight();
                            } // if
                        } else {
                            titleHeight = 0;
                        } // if
                    } // if
                    // The fixed 10-pixel top margin is added in every case, including a removed or
                    // missing title, so the plot never touches the top edge.
                    titleHeight += 10;

                    // Draws chart KeyLegend
                    g2d.setFont(g2d.getFont().deriveFont((float) (8 * mainRatio)));
                    // Every curve gets a slot, but only curves with a non-empty legend name get a
                    // measured size; a null slot leaves the curve out of the legend, which happens
                    // to all curves once the legend is removed.
                    final var maxKeyLegendCurveCount = curves.size();
                    final var curveNameDimensionsArray = new Dimension2D[maxKeyLegendCurveCount];
                    Script curveName;
                    double totalKeyLegendWidth = 0, maxKeyLegendHeight = 0;
                    for (var i = 0; i < curveNameDimensionsArray.length; i++) {
                        curveName = null;
                        if (curves.get(i).getNaming() != null) {
                            curveName = curves.get(i).getNaming().getKeyLegendName(curves.get(i).getUnit());
                        } // if
                        if (!keyLegendRemoved && curveName != null && !curveName.isEmpty()) {
                            curveNameDimensionsArray[i] = curveName.getDimensions(g2d);
                            // Each legend entry takes its text width plus 30 units for the sample
                            // stroke and spacing; the band height keeps the tallest entry.
                            totalKeyLegendWidth += curveNameDimensionsArray[i].getWidth() + 30.0 * mainRatio;
                            if (curveNameDimensionsArray[i].getHeight() > maxKeyLegendHeight) {
                                maxKeyLegendHeight = curveNameDimensionsArray[i].getHeight();
                            } // if
                        } // if
                    } // for

                    maxKeyLegendHeight += 6 * 2 * mainRatio; // space below for the legend lines
                    double keyLegendXScale = 1;
                    // Entries wider in total than the cell are compressed by one common x scale.
                    // Example: entries totalling 500 pixels in a 400-pixel cell get a scale of
                    // 0.8.
                    if (totalKeyLegendWidth > cellBounds.getWidth()) {
                        keyLegendXScale = cellBounds.getWidth() / totalKeyLegendWidth;
                    } // if
                    double currentPosition = 0 * mainRatio;

                    // Legend sample strokes are 1 size unit wide.
                    float lastStrokeWidth = (float) (1 * mainRatio);
                    g2d.setStroke(new BasicStroke(lastStrokeWidth));
                    for (var i = 0; i < curveNameDimensionsArray.length; i++) {
                        if (curveNameDimensionsArray[i] != null) {
                            // Entries are centred as a group: x starts half the scaled total left
                            // of the cell centre, advances by each scaled entry width, and is
                            // shifted 10 units for the sample stroke. All entries share one
                            // baseline 5 units above the cell bottom.
                            final var x = (cellBounds.getMinX() + cellBounds.getWidth() / 2) - totalKeyLegendWidth * keyLegendXScale / 2 + currentPosition + 10 * mainRatio;
                            final var y = cellBounds.getMinY() + cellBounds.getHeight() - 5 * mainRatio;

                            var curveColor = curves.get(i).getColor();
                            // Alpha is doubled and capped at 255 so faint curve colours stay
                            // visible in the small sample. Example: alpha 100 becomes 200, alpha
                            // 200 becomes 255.
                            curveColor = new Color(curveColor.getRed(), curveColor.getGreen(), curveColor.getBlue(), Math.min(255, curveColor.getAlpha() * 2));

                            var curveStyle = curves.get(i).getStyle();

                            float[] dash = null;

                            // Legend dash patterns are shorter than the ones used on the curves so
                            // the pattern shows on the short sample; any style other than the
                            // three dashed ones gets a solid sample.
                            if (curveStyle == CurveStyle.DOTTED) {
                                dash = new float[]{(float) (0.5f * mainRatio), (float) (2f * mainRatio)};
                            } else if (curveStyle == CurveStyle.DASHED) {
                                dash = new float[]{(float) (3f * mainRatio), (float) (4f * mainRatio)};

                            } else if (curveStyle == CurveStyle.DASHDOTDOTTED) {
                                dash = new float[]{(float) (2f * mainRatio), (float) (3f * mainRatio), (float) (10f * mainRatio), (float) (3f * mainRatio), (float) (2f * mainRatio), (float) (3f * mainRatio)};
                            } else {
                                dash = null;
                            } // if

                            if (dash == null) {
                                g2d.setStroke(new BasicStroke(lastStrokeWidth));
                            } else {
                                // Butt caps keep the dash ends square, so the pattern lengths are
                                // drawn exactly as given.
                                g2d.setStroke(new BasicStroke(lastStrokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f, dash, 0f));
                            }

                            g2d.setColor(curveColor);
                            final var path = new Path2D.Double();
                            path.moveTo(x, y);
                            // The sample is a cubic curve rising 10 units over a width of 15 units
                            // times the legend scale, ending just left of the name.
                            path.curveTo(x + 15 * mainRatio * keyLegendXScale, y, x - 0 * mainRatio * keyLegendXScale, y - 10 * mainRatio, x + 15 * mainRatio * keyLegendXScale, y - 10 * mainRatio);
                            g2d.draw(path);
                            g2d.setColor(Color.BLACK);
                            g2d.transform(AffineTransform.getScaleInstance(keyLegendXScale, 1));
                            // The name is drawn while the Graphics is scaled, so its x is divided
                            // by the scale to land at the intended place after scaling. A non-null
                            // slot means the naming was non-null when measured, which is why the
                            // legend name is looked up again here.
                            curves.get(i).getNaming().getKeyLegendName(curves.get(i).getUnit()).paint(g2d, x / keyLegendXScale + 18 * mainRatio, y - 2 * mainRatio);
                            g2d.transform(AffineTransform.getScaleInstance(1 / keyLegendXScale, 1));

                            // The advance uses the same text width plus 30 units as the total,
                            // scaled, so the group stays centred.
                            currentPosition += (curveNameDimensionsArray[i].getWidth() + 30.0 * mainRatio) * keyLegendXScale;
                        } // if
                    } // for
                    // Resets to a plain stroke so the last dash pattern does not carry over into
                    // the axis drawing.
                    g2d.setStroke(new BasicStroke(lastStrokeWidth));

                    // Calculate axis boundaries
                    var minX = +1.0E100;
                    // The ±1e100 sentinels are replaced by the first real coordinate; with no
                    // points at all and no axis rules they stay crossed (minimum above maximum),
                    // and both tick generators then return empty tick lists after clamping.
                    var maxX = -1.0E100;
                    var minY = +1.0E100;
                    var maxY = -1.0E100;

                    double x, y;
                    // The horizontal range comes only from this chart's curves, over every point
                    // of every fragment; NaN coordinates never change it because comparisons with
                    // NaN are false.
                    for (var curve : curves) {
                        for (var curveFragment : curve.getFragments()) {
                            for (var i = 0; i < curveFragment.getPointCount(); i++) {
                                x = curveFragment.getX(i);
                                if (x < minX) {
                                    minX = x;
                                } // if
                                if (x > maxX) {
                                    maxX = x;
                                } // if
                            } // for
                        } // for
                    } // for

                    // The vertical range spans every chart in the linked list, so annotated charts
                    // drawn together line up vertically.
                    for (var aChart : ordinateLinkedCharts) {
                        for (var curve : aChart.getCurves()) {
                            for (var curveFragment : curve.getFragments()) {
                                for (var i = 0; i < curveFragment.getPointCount(); i++) {
                                    y = curveFragment.getY(i);
                                    if (y < minY) {
                                        minY = y;
                                    } // if
                                    if (y > maxY) {
                                        maxY = y;
                                    } // if
                                } // for
                            } // for
                        } // for
                    } // for

                    // Employ setted axis rules
                    if (chart.getAxisRules() != null) {
                        final var axisRules = chart.getAxisRules();
                        // An imposed bound always replaces the data bound, while a cropping bound
                        // only narrows it. Example: data from 0 to 50 with a cropping minimum of
                        // 10 gives 10, a cropping minimum of -5 leaves 0, and an imposed minimum
                        // of -5 gives -5. The same rule holds for each of the four bounds.
                        if (axisRules.getHorizontalAxisMinimumBoundingType() == AxisBoundingType.IMPOSED_BOUNDING) {
                            minX = axisRules.getHorizontalAxisMinimum();
                        } else if (axisRules.getHorizontalAxisMinimumBoundingType() == AxisBoundingType.CROPPING_BOUNDING && minX < axisRules.getHorizontalAxisMinimum()) {
                            minX = axisRules.getHorizontalAxisMinimum();
                        } // if
                        if (axisRules.getHorizontalAxisMaximumBoundingType() == AxisBoundingType.IMPOSED_BOUNDING) {
                            maxX = axisRules.getHorizontalAxisMaximum();
                        } else if (axisRules.getHorizontalAxisMaximumBoundingType() == AxisBoundingType.CROPPING_BOUNDING && maxX > axisRules.getHorizontalAxisMaximum()) {
                            maxX = axisRules.getHorizontalAxisMaximum();
                        } // if
                        if (axisRules.getVerticalAxisMinimumBoundingType() == AxisBoundingType.IMPOSED_BOUNDING) {
                            minY = axisRules.getVerticalAxisMinimum();
                        } else if (axisRules.getVerticalAxisMinimumBoundingType() == AxisBoundingType.CROPPING_BOUNDING && minY < axisRules.getVerticalAxisMinimum()) {
                            minY = axisRules.getVerticalAxisMinimum();
                        } // if
                        if (axisRules.getVerticalAxisMaximumBoundingType() == AxisBoundingType.IMPOSED_BOUNDING) {
                            maxY = axisRules.getVerticalAxisMaximum();
                        } else if (axisRules.getVerticalAxisMaximumBoundingType() == AxisBoundingType.CROPPING_BOUNDING && maxY > axisRules.getVerticalAxisMaximum()) {
                            maxY = axisRules.getVerticalAxisMaximum();
                        } // if
                    } // if

                    // Draws main axis
                    lastStrokeWidth = (float) 1.0;
                    // Axes use a fixed 1-pixel stroke that does not follow the size factor.
                    g2d.setStroke(new BasicStroke(lastStrokeWidth));
                    g2d.setColor(Color.BLACK);

                    // Horizontal axis
                    g2d.setFont(g2d.getFont().deriveFont((float) (9.0 * mainRatio)));
                    double abscissaHeight = 0;
                    // Space for the horizontal tick labels is sized from the text of the minimum
                    // value plus 3 units; the axis name's height is added when a name exists.
                    abscissaHeight = Tools.getStringBounds("" + minX, g2d.getFont(), g2d.getFontRenderContext()).getHeight() + 3.0 * mainRatio;

                    Dimension2D horizontalAxisNameDimension;
                    final var horizontalAxisName = chart.getHorizontalAxisName();
                    if (horizontalAxisName != null && !horizontalAxisName.isEmpty()) {
                        horizontalAxisNameDimension = horizontalAxisName.getDimensions(g2d);
                        abscissaHeight += horizontalAxisNameDimension.getHeight();
                        // The name is centred on the cell with a 15-unit shift to the right and
                        // sits just above the legend band.
                        x = cellBounds.getMinX() + cellBounds.getWidth() / 2 - horizontalAxisNameDimension.getWidth() / 2 + (15) * mainRatio;
                        y = cellBounds.getMaxY() - maxKeyLegendHeight + 1 * mainRatio;
                        horizontalAxisName.paint(g2d, x, y);

                    } // if

                    // Plot height is what remains of the cell once the title block, the legend
                    // band and the abscissa label space are taken out.
                    final var chartHeight = cellBounds.getHeight() - titleHeight - maxKeyLegendHeight - abscissaHeight;

                    // Vertical axis
                    List2<PreparedTick> preparedTicks = new SmartList();
                    // If tick generation throws IndexOutOfBoundsException, the axis keeps whatever
                    // ticks were prepared before the failure, possibly none, and painting goes on.
                    try {
                        // A logarithmic vertical axis gets decade ticks labelled in scientific
                        // notation; a linear one gets 1-2-5 ticks kept at least 10 + 5 size units
                        // apart.
                        if (chart.isVerticalAxisLogarithmic()) {
                            for (var tick : generateLogarithmicTicks(minY, maxY)) {
                                preparedTicks.add(new PreparedTick(tick, g2d.getFont(), g2d.getFontRenderContext(), GUIFactory.SCIENTIFIC_FORMATTER_E0));
                            } // for
                        } else {
                            for (var tick : generateTicks(minY, maxY, chartHeight, 10 + 5.0 * mainRatio)) {
                                preparedTicks.add(new PreparedTick(tick, g2d.getFont(), g2d.getFontRenderContext()));
                            } // for
                        } // if
                    } catch (final IndexOutOfBoundsException e) {
                    } // try

                    // The ordinate margin is the widest tick label plus 10 units, plus the axis
                    // name's height, because that name is drawn rotated a quarter turn and so
                    // occupies its height horizontally.
                    var maxOrdinateWidth = 0.0;
                    for (final var preparedTick : preparedTicks) {
                        if (preparedTick.getNameDimensions().getWidth() > maxOrdinateWidth) {
                            maxOrdinateWidth = preparedTick.getNameDimensions().getWidth();
                        } // if
                    } // for
                    maxOrdinateWidth += 10 * mainRatio;

                    Dimension2D verticalAxisNameDimension;
                    final var verticalAxisName = chart.getVerticalAxisName();
                    if (verticalAxisName != null && !verticalAxisName.isEmpty()) {
                        verticalAxisNameDimension = verticalAxisName.getDimensions(g2d);
                        maxOrdinateWidth += verticalAxisNameDimension.getHeight();
                        x = cellBounds.getMinX() + verticalAxisNameDimension.getHeight();
                        y = cellBounds.getMinY() + titleHeight + chartHeight / 2 + verticalAxisNameDimension.getWidth() / 2;
                        // Rotating by minus a quarter turn around the anchor makes the name read
                        // from bottom to top, centred on the plot height; the opposite rotation
                        // right after restores the Graphics.
                        g2d.transform(AffineTransform.getRotateInstance(-1.5707963267948966D, x, y));
                        verticalAxisName.paint(g2d, x, y);
                        g2d.transform(AffineTransform.getRotateInstance(1.5707963267948966D, x, y));
                    } // if

                    // Plot width leaves the ordinate margin on the left and a 10-unit margin on
                    // the right.
                    final var chartWidth = cellBounds.getWidth() - maxOrdinateWidth - 10 * mainRatio;
                    // Context handed to curve texts so their sizes and x scales can depend on the
                    // cell, the plot dimensions and the size factor.
                    final var chartContext = new DefaultChartContext(cellBounds, chartWidth, chartHeight, mainRatio);

                    // Despite its name this list holds the horizontal ticks for either axis kind.
                    List2<PreparedTick> preparedLogTicks = new SmartList();
                    if (chart.isHorizontalAxisLogarithmic()) {
                        try {
                            for (var tick : generateLogarithmicTicks(minX, maxX)) {
                                preparedLogTicks.add(new PreparedTick(tick, g2d.getFont(), g2d.getFontRenderContext(), GUIFactory.SCIENTIFIC_FORMATTER_E0));
                            } // for
                        } catch (final IndexOutOfBoundsException e) {
                        } // try
                    } else {
                        // For a linear horizontal axis the minimal spacing starts at 20 pixels and
                        // grows by 10 until no two labels crowd each other or the spacing reaches
                        // 1000, so at most 98 tick sets are tried (spacings 20 to 990); the last
                        // set generated is kept in both cases.
                        try {
                            var space = 20.0;
                            do {
                                preparedLogTicks.clear();
                                for (var tick : generateTicks(minX, maxX, chartWidth, space)) {
                                    preparedLogTicks.add(new PreparedTick(tick, g2d.getFont(), g2d.getFontRenderContext()));
                                } // for
                                space += 10;
                            } while (!(space >= 1000) && !areTicksCorrectlySpaced(preparedLogTicks, minX, maxX, chartWidth, mainRatio));
                        } catch (final IndexOutOfBoundsException e) {
                        } // try
                    } // if


                    for (final var preparedTick : preparedTicks) {
                        // The conversion measures up from the bottom of the plot, so it is
                        // subtracted from the plot height to get a downward screen offset from the
                        // plot top.
                        final var  pixels = chartHeight - (chart.isVerticalAxisLogarithmic()? convertLogarithmicValueToPixels(preparedTick.getRealValue(), minY, maxY, chartHeight, yInverted) : convertValueToPixels(preparedTick.getRealValue(), minY, maxY, chartHeight, yInverted));

                        // The grid line runs from just left of the plot edge to the right margin,
                        // and the label is right-aligned 3 units left of the plot, vertically
                        // centred on the line.
                        g2d.setColor((axisOrder == AxisOrder.VERTICAL_AXIS_VERSUS_HORIZONTAL_AXIS && preparedTick.getRealValue() == 0) ? AXIS_ZERO_STROKE_COLOR : AXIS_VALUE_STROKE_COLOR);
                        g2d.draw(new Line2D.Double(cellBounds.getMinX() + maxOrdinateWidth - 2 * mainRatio, cellBounds.getMinY() + titleHeight + pixels, cellBounds.getMinX() + cellBounds.getWidth() - 10 * mainRatio, cellBounds.getMinY() + titleHeight + pixels));
                        g2d.setColor(Color.BLACK);
                        g2d.drawString(preparedTick.getName(), (float) (cellBounds.getMinX() + maxOrdinateWidth - (3) * mainRatio - preparedTick.getNameDimensions().getWidth()), (float) (cellBounds.getMinY() + titleHeight + pixels + preparedTick.getNameDimensions().getHeight() / 2 + 0.5 * mainRatio));

                    } // for

                    for (final var preparedTick : preparedLogTicks) {
                        // Horizontal positions are never inverted; each vertical grid line extends
                        // 2 units below the plot and its label is centred under the line.
                        final var pixels = chart.isHorizontalAxisLogarithmic() ? convertLogarithmicValueToPixels(preparedTick.getRealValue(), minX, maxX, chartWidth) : convertValueToPixels(preparedTick.getRealValue(), minX, maxX, chartWidth);

                        g2d.setColor((axisOrder == AxisOrder.HORIZONTAL_AXIS_VERSUS_VERTICAL_AXIS && preparedTick.getRealValue() == 0) ? AXIS_ZERO_STROKE_COLOR : AXIS_VALUE_STROKE_COLOR);
                        g2d.draw(new Line2D.Double(cellBounds.getMinX() + maxOrdinateWidth + pixels, cellBounds.getMinY() + titleHeight, cellBounds.getMinX() + maxOrdinateWidth + pixels, cellBounds.getMinY() + titleHeight + chartHeight + 2 * mainRatio));
                        g2d.setColor(Color.BLACK);
                        g2d.drawString(preparedTick.getName(), (float) (cellBounds.getMinX() + maxOrdinateWidth + pixels - preparedTick.getNameDimensions().getWidth() / 2), (float) (cellBounds.getMinY() + titleHeight + chartHeight + 3.5 * mainRatio + preparedTick.getNameDimensions().getHeight()));

                    } // for

                    // Compute curve bounds

                    final var curveBounds = new Rectangle2D.Double(cellBounds.getMinX() + maxOrdinateWidth, cellBounds.getMinY() + titleHeight, chartWidth, chartHeight);

                    // Register bounds
                    synchronized (chartInfos) {
                        // Recorded under the lock, so the mouse listener sees either the cleared
                        // registry or the complete record.
                        chartInfos.add(new ChartInfo(curveBounds, minX, maxX, minY, maxY, chart));
                    } // synch

                    // Draw curve bounds
                    lastStrokeWidth = (float) 1.0;
                    g2d.setStroke(new BasicStroke(lastStrokeWidth));
                    g2d.setColor(Color.GRAY);

                    // Only the left and bottom edges of the plot frame are drawn, in grey.
                    g2d.draw(new Line2D.Double(curveBounds.getMinX(), curveBounds.getMinY(), curveBounds.getMinX(), curveBounds.getMinY() + curveBounds.getHeight()));
                    g2d.draw(new Line2D.Double(curveBounds.getMinX(), curveBounds.getMinY() + curveBounds.getHeight(), curveBounds.getMinX() + curveBounds.getWidth(), curveBounds.getMinY() + curveBounds.getHeight()));
                    lastStrokeWidth = (float) 1.0;
                    g2d.setStroke(new BasicStroke(lastStrokeWidth));

                    // Display Zones if some
                    for (final var zone : chart.getZones()) {
                        if (chart.isVerticalAxisLogarithmic()) {
                            // Each zone's lower and upper values are mapped like curve points; y1
                            // is the lower value's screen position and y2 the upper one's, so on a
                            // non-inverted axis y2 lies above y1.
                            y = chartHeight - convertLogarithmicValueToPixels(zone.getMinY(), minY, maxY, curveBounds.getHeight(), yInverted);
                        } else {
                            y = chartHeight - convertValueToPixels(zone.getMinY(), minY, maxY, curveBounds.getHeight(), yInverted);
                        } // if

                        final var y1 = curveBounds.getMinY() + y;

                        if (chart.isVerticalAxisLogarithmic()) {
                            y = chartHeight - convertLogarithmicValueToPixels(zone.getMaxY(), minY, maxY, curveBounds.getHeight(), yInverted);
                        } else {
                            y = chartHeight - convertValueToPixels(zone.getMaxY(), minY, maxY, curveBounds.getHeight(), yInverted);
                        } // if

                        final var y2 = curveBounds.getMinY() + y;
                        g2d.setColor(new Color(zone.getColor().getRed(), zone.getColor().getGreen(), zone.getColor().getBlue(), Math.min(255, (int) (zone.getColor().getAlpha() * 0.0))));
                        // The band is filled inside the ordinate margin, from the cell's left edge
                        // to the plot's left edge, not across the plot itself.
                        g2d.fill(new Rectangle2D.Double(cellBounds.getMinX(), y2, curveBounds.getMinX() - cellBounds.getMinX(), (y1 - y2)));
                    } // for

                    // Scratch offset reused by every coordinate conversion below.
                    double pixels;

                    // Trace curves for each chart
                    lastStrokeWidth = (float) 1.67;
                    // Curve strokes are fixed at 1.67 pixels, independent of the size factor.
                    for (final var curve : curves) {
                        double currentPhase;
                        // Starts at the font size just set, so the font is re-derived only when a
                        // text's size differs from the previous one.
                        var previousSize = 10 * mainRatio;
                        g2d.setFont(g2d.getFont().deriveFont((float) previousSize));

                        CurveData curveData;
                        double size;
                        // Each text attached to the curve is placed at its data position, rotated
                        // by its orientation in degrees (negated, so positive angles turn
                        // counter-clockwise on screen) and drawn with its own size and horizontal
                        // scale.
                        for (var i = 0; i < curve.getDatas().size(); i++) {
                            curveData = curve.getDatas().get(i);
                            if (chart.isHorizontalAxisLogarithmic()) {
                                pixels = convertLogarithmicValueToPixels(curveData.getX(), minX, maxX, curveBounds.getWidth());
                            } else {
                                pixels = convertValueToPixels(curveData.getX(), minX, maxX, curveBounds.getWidth());
                            } // if
                            x = curveBounds.getMinX() + pixels;

                            if (chart.isVerticalAxisLogarithmic()) {
                                pixels = chartHeight - convertLogarithmicValueToPixels(curveData.getY(), minY, maxY, curveBounds.getHeight(), yInverted);
                            } else {
                                pixels = chartHeight - convertValueToPixels(curveData.getY(), minY, maxY, curveBounds.getHeight(), yInverted);
                            } // if
                            y = curveBounds.getMinY() + pixels;

                            size = curveData.getText().getSize(chartContext);
                            if (size != previousSize) {
                                previousSize = size;
                                g2d.setFont(g2d.getFont().deriveFont((float) size));
                            } // if

                            g2d.setColor(curveData.getColor());
                            // Bounds of the text in the current font, passed to getXScale so the
                            // text can decide its own horizontal compression.
                            final var size2 = Tools.getStringBounds(curveData.getText().getText(), g2d.getFont(), g2d.getFontRenderContext());
                            // The three transforms are undone in reverse order so the Graphics
                            // returns to its prior state; changing the order, or the scale on only
                            // one side, would leave later drawing rotated, moved or stretched.
                            g2d.transform(AffineTransform.getRotateInstance(-curveData.getOrientation() * Math.PI / 180D, x, y));
                            g2d.transform(AffineTransform.getTranslateInstance(x, y));
                            g2d.transform(AffineTransform.getScaleInstance(curveData.getText().getXScale(size2, chartContext), 1));
                            g2d.drawString(curveData.getText().getText(), 0F, 0F);
                            g2d.transform(AffineTransform.getScaleInstance(1 / curveData.getText().getXScale(size2, chartContext), 1));
                            g2d.transform(AffineTransform.getTranslateInstance(-x, -y));
                            g2d.transform(AffineTransform.getRotateInstance(curveData.getOrientation() * Math.PI / 180D, x, y));
                        } // for

                        final var curveStyle = curve.getStyle();
                        final var curveColor = curve.getColor();
                        for (final var curveFragment : curve.getFragments()) {

                            // A fragment style overrides the curve style
                            final var fragmentStyle = curveFragment.getFragmentStyle();
                            // Style falls back from fragment to curve to SOLID, and a NONE style
                            // skips the fragment completely, shading included.
                            final var currentStyle = (fragmentStyle != null) ? fragmentStyle : (curveStyle != null) ? curveStyle : CurveStyle.SOLID;
                            if (currentStyle == CurveStyle.NONE) {
                                continue;
                            } // if

                            // Colour falls back the same way: fragment colour, then curve colour,
                            // then black.
                            var currentColor = curveFragment.getFragmentColor();
                            if (currentColor == null) {
                                currentColor = (curveColor == null) ? Color.BLACK : curveColor;
                            } // if

                            // Shading fills the area between the fragment and the vertical line at
                            // x = 0; it is drawn only for shady curves of annotated charts with a
                            // linear horizontal axis, because the outline uses the linear
                            // conversion.
                            if (curve.isShady() && soilChart && !chart.isHorizontalAxisLogarithmic()) {
                                var x2 = 0d;
                                Path2D path;
                                path = new Path2D.Double();
                                for (var index = 0; index < curveFragment.getPointCount(); index++) {
                                    x = curveFragment.getX(index);
                                    // Points outside an active horizontal bound are not added to
                                    // the outline. The first point drawn starts the outline with a
                                    // moveTo, even when index 0 was out of bounds.
                                    if (chart.getAxisRules() != null && chart.getAxisRules().getHorizontalAxisMinimumBoundingType() != AxisBoundingType.NO_BOUNDING && x < chart.getAxisRules().getHorizontalAxisMinimum()) {
                                        x = chart.getAxisRules().getHorizontalAxisMinimum();
                                    } else if (chart.getAxisRules() != null && chart.getAxisRules().getHorizontalAxisMaximumBoundingType() != AxisBoundingType.NO_BOUNDING && x > chart.getAxisRules().getHorizontalAxisMaximum()) {
                                        x = chart.getAxisRules().getHorizontalAxisMaximum();
                                    } else {
                                        pixels = convertValueToPixels(x, minX, maxX, curveBounds.getWidth());
                                        x = curveBounds.getMinX() + pixels;

                                        pixels = chartHeight - convertValueToPixels(curveFragment.getY(index), minY, maxY, curveBounds.getHeight(), yInverted);
                                        y = curveBounds.getMinY() + pixels;

                                        if (path.getCurrentPoint() == null) {
                                            path.moveTo(x, y);
                                        } else {
                                            path.lineTo(x, y);
                                        } // if
                                    } // if
                                } // for

                                // After the in-range points the outline goes to x = 0 at the last
                                // point's height, then to x = 0 at the first point's height, and
                                // closes back to its start.
                                pixels = convertValueToPixels(0, minX, maxX, curveBounds.getWidth());
                                x = curveBounds.getMinX() + pixels;
                                pixels = chartHeight - convertValueToPixels(curveFragment.getY(curveFragment.getPointCount() - 1), minY, maxY, curveBounds.getHeight(), yInverted);
                                y = curveBounds.getMinY() + pixels;
                                // When every point was out of bounds the outline is still empty
                                // and starts here.
                                if (path.getCurrentPoint() == null) {
                                    path.moveTo(x, y);
                                } else {
                                    path.lineTo(x, y);
                                } // if

                                pixels = convertValueToPixels(0, minX, maxX, curveBounds.getWidth());
                                x2 = curveBounds.getMinX() + pixels;
                                pixels = chartHeight - convertValueToPixels(curveFragment.getY(0), minY, maxY, curveBounds.getHeight(), yInverted);
                                final var y2 = curveBounds.getMinY() + pixels;
                                path.lineTo(x2, y2);
                                path.closePath();

                                // Fill opacity is one fifth of the colour's alpha; an opaque
                                // colour gives 51.
                                g2d.setColor(new Color(currentColor.getRed(), currentColor.getGreen(), currentColor.getBlue(), Math.min(255, (int) (currentColor.getAlpha() * 0.2))));
                                g2d.fill(path);

                            }

                            // The phase carries the drawn length from one segment to the next, so
                            // a dash pattern runs on along the fragment instead of restarting at
                            // each segment.
                            currentPhase = 0;
                            // Segments are drawn from the last point backward, each joining point
                            // index - 1 to point index; a fragment with fewer than two points
                            // draws nothing.
                            for (var index = curveFragment.getPointCount() - 1; index >= 1; index--) {
                                double x1 = curveFragment.getX(index - 1);
                                // A NaN abscissa at either end drops that segment, leaving a gap
                                // in the line.
                                if (Double.isNaN(x1)) {
                                    continue;
                                } // if
                                // When either end lies outside an active horizontal bound its
                                // value is replaced but never converted or drawn, so the whole
                                // segment is dropped rather than clipped at the bound.
                                if (chart.getAxisRules() != null && chart.getAxisRules().getHorizontalAxisMinimumBoundingType() != AxisBoundingType.NO_BOUNDING && x1 < chart.getAxisRules().getHorizontalAxisMinimum()) {
                                    x1 = chart.getAxisRules().getHorizontalAxisMinimum();
                                } else if (chart.getAxisRules() != null && chart.getAxisRules().getHorizontalAxisMaximumBoundingType() != AxisBoundingType.NO_BOUNDING && x1 > chart.getAxisRules().getHorizontalAxisMaximum()) {
                                    x1 = chart.getAxisRules().getHorizontalAxisMaximum();
                                } else {
                                    if (chart.isHorizontalAxisLogarithmic()) {
                                        pixels = convertLogarithmicValueToPixels(x1, minX, maxX, curveBounds.getWidth());
                                    } else {
                                        pixels = convertValueToPixels(x1, minX, maxX, curveBounds.getWidth());
                                    } // if
                                    x1 = curveBounds.getMinX() + pixels;
                                    var y1 = curveFragment.getY(index - 1);
                                    if (chart.isVerticalAxisLogarithmic()) {
                                        pixels = chartHeight - convertLogarithmicValueToPixels(y1, minY, maxY, curveBounds.getHeight(), yInverted);
                                    } else {
                                        pixels = chartHeight - convertValueToPixels(y1, minY, maxY, curveBounds.getHeight(), yInverted);
                                    } // if
                                    y1 = curveBounds.getMinY() + pixels;
                                    var x2 = curveFragment.getX(index);
                                    if (Double.isNaN(x2)) {
                                        continue;
                                    } // if
                                    if (chart.getAxisRules() != null && chart.getAxisRules().getHorizontalAxisMinimumBoundingType() != AxisBoundingType.NO_BOUNDING && x2 < chart.getAxisRules().getHorizontalAxisMinimum()) {
                                        x2 = chart.getAxisRules().getHorizontalAxisMinimum();
                                    } else if (chart.getAxisRules() != null && chart.getAxisRules().getHorizontalAxisMaximumBoundingType() != AxisBoundingType.NO_BOUNDING && x2 > chart.getAxisRules().getHorizontalAxisMaximum()) {
                                        x2 = chart.getAxisRules().getHorizontalAxisMaximum();
                                    } else {
                                        if (chart.isHorizontalAxisLogarithmic()) {
                                            pixels = convertLogarithmicValueToPixels(x2, minX, maxX, curveBounds.getWidth());
                                        } else {
                                            pixels = convertValueToPixels(x2, minX, maxX, curveBounds.getWidth());
                                        } // if
                                        x2 = curveBounds.getMinX() + pixels;

                                        double y2 = curveFragment.getY(index);
                                        if (chart.isVerticalAxisLogarithmic()) {
                                            pixels = chartHeight - convertLogarithmicValueToPixels(y2, minY, maxY, curveBounds.getHeight(), yInverted);
                                        } else {
                                            pixels = chartHeight - convertValueToPixels(y2, minY, maxY, curveBounds.getHeight(), yInverted);
                                        } // if
                                        y2 = curveBounds.getMinY() + pixels;

                                        // Segments are drawn at 90 percent of the colour's alpha.
                                        g2d.setColor(new Color(currentColor.getRed(), currentColor.getGreen(), currentColor.getBlue(), Math.min(255, (int) (currentColor.getAlpha() * 0.9))));

                                        float[] dash = null;

                                        // Curve dash patterns are longer than the legend samples
                                        // and scale with the size factor. INVISIBLE uses a
                                        // zero-length dash followed by a gap with butt caps, so
                                        // the segment leaves no visible mark while the phase still
                                        // advances.
                                        if (currentStyle == CurveStyle.DOTTED) {
                                            dash = new float[]{(float) (1f * mainRatio), (float) (3f * mainRatio)};

                                        } else if (currentStyle == CurveStyle.DASHED) {
                                            dash = new float[]{(float) (6f * mainRatio), (float) (9f * mainRatio)};

                                        } else if (currentStyle == CurveStyle.DASHDOTDOTTED) {
                                            dash = new float[]{(float) (6f * mainRatio), (float) (9f * mainRatio), (float) (30f * mainRatio), (float) (9f * mainRatio), (float) (6f * mainRatio), (float) (9f * mainRatio)};

                                        } else if (currentStyle == CurveStyle.INVISIBLE) {
                                            dash = new float[]{(float) (0f * mainRatio), (float) (10f * mainRatio)};

                                        } else {
                                            dash = null;
                                        } // if

                                        if (dash == null) {
                                            g2d.setStroke(new BasicStroke(lastStrokeWidth));
                                        } else {
                                            // The accumulated phase shifts the pattern start so it
                                            // continues where the previous segment stopped.
                                            g2d.setStroke(new BasicStroke(lastStrokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f, dash, (float) currentPhase));
                                        }

                                        g2d.draw(new Line2D.Double(x1, y1, x2, y2));
                                        // Solid segments leave the phase unchanged since they have
                                        // no pattern to continue.
                                        if (currentStyle != CurveStyle.SOLID) {
                                            currentPhase += Point2D.distance(x1, y1, x2, y2);
                                        } // if
                                    } // if
                                } // if
                            } // for

                            // Resets to a plain stroke so a dash pattern does not leak into the
                            // next fragment or the later drawing.
                            g2d.setStroke(new BasicStroke(lastStrokeWidth));


                        } // for
                    } // for

                    // Draw plain points
                    for (final var curve : curves) {
                        for (final var curveFragment : curve.getFragments()) {
                            // Markers are drawn after every curve so they sit on top of the lines;
                            // a null point style counts as NONE and is skipped.
                            for (var index = curveFragment.getPointCount() - 1; index >= 0; index--) {
                                var pointStyle = curveFragment.getPointStyle(index);
                                if (pointStyle == null) {
                                    pointStyle = PointStyle.NONE;
                                } // if
                                if (pointStyle == PointStyle.NONE) {
                                    continue;
                                } // if

                                x = curveFragment.getX(index);
                                // Markers whose abscissa lies outside an active horizontal bound
                                // are skipped, as the line segments are.
                                if (chart.getAxisRules() != null && chart.getAxisRules().getHorizontalAxisMinimumBoundingType() != AxisBoundingType.NO_BOUNDING && x < chart.getAxisRules().getHorizontalAxisMinimum()) {
                                    x = chart.getAxisRules().getHorizontalAxisMinimum();
                                } else if (chart.getAxisRules() != null && chart.getAxisRules().getHorizontalAxisMaximumBoundingType() != AxisBoundingType.NO_BOUNDING && x > chart.getAxisRules().getHorizontalAxisMaximum()) {
                                    x = chart.getAxisRules().getHorizontalAxisMaximum();
                                } else {
                                    if (chart.isHorizontalAxisLogarithmic()) {
                                        pixels = convertLogarithmicValueToPixels(x, minX, maxX, curveBounds.getWidth());
                                    } else {
                                        pixels = convertValueToPixels(x, minX, maxX, curveBounds.getWidth());
                                    } // if
                                    x = curveBounds.getMinX() + pixels;

                                    y = curveFragment.getY(index);
                                    if (chart.isVerticalAxisLogarithmic()) {
                                        pixels = chartHeight - convertLogarithmicValueToPixels(y, minY, maxY, curveBounds.getHeight(), yInverted);
                                    } else {
                                        pixels = chartHeight - convertValueToPixels(y, minY, maxY, curveBounds.getHeight(), yInverted);
                                    } // if
                                    y = curveBounds.getMinY() + pixels;

                                    var pointColor = curveFragment.getPointColor(index);
                                    if (pointColor == null) {
                                        pointColor = Color.BLACK;
                                    } // if

                                    // Marker colour defaults to black and is drawn at 67 percent
                                    // of its alpha.
                                    g2d.setColor(new Color(pointColor.getRed(), pointColor.getGreen(), pointColor.getBlue(), Math.min(255, (int) (pointColor.getAlpha() * 0.67))));

                                    // The point style draws its own shape at the pixel position,
                                    // sized by the size factor.
                                    pointStyle.fill(g2d, x, y, mainRatio);
                                } // if
                            } // for
                        } // for
                    } // for

                } // for


                // The tooltip step runs under the lock and reads mouseInfo once, so a mouse event
                // cannot swap the pointer state half way through.
                synchronized (chartInfos) {
                    final var currentMouseInfo = mouseInfo;
                    if (currentMouseInfo != null) {
                        g2d.setFont(g2d.getFont().deriveFont((float) (9 * mainRatio)));
                        final var chart = currentMouseInfo.getChartInfo().getChart();
                        // No marker or tooltip appears when the hovered chart has no curves or no
                        // tooltip feeder.
                        final var tooltipFeeder = chart.getTooltipFeeder();
                        if (!chart.getCurves().isEmpty() && tooltipFeeder != null) {
                            // Find the data point nearest to the mouse
                            final var chartInfo1 = currentMouseInfo.getChartInfo();
                            // The feeder receives the pointer in data coordinates plus a function
                            // mapping any data point to pixels with the hovered plot's ranges and
                            // bounds, so it can compare distances on screen.
                            final var nearestPoint = tooltipFeeder.findNearestPoint(chart, new Point2D.Double(currentMouseInfo.getX(), currentMouseInfo.getY()), ((x1, y1) -> {
                                double pixels;
                                if (chart.isHorizontalAxisLogarithmic()) {
                                    pixels = convertLogarithmicValueToPixels(x1, chartInfo1.getMinX(), chartInfo1.getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth());
                                } else {
                                    pixels = convertValueToPixels(x1, chartInfo1.getMinX(), chartInfo1.getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth());
                                } // if

                                final var pointPixelX = currentMouseInfo.getChartInfo().getCurveBounds().getMinX() + pixels;

                                if (chart.isVerticalAxisLogarithmic()) {
                                    pixels = currentMouseInfo.getChartInfo().getCurveBounds().getHeight() - convertLogarithmicValueToPixels(y1, chartInfo1.getMinY(), chartInfo1.getMaxY(), currentMouseInfo.getChartInfo().getCurveBounds().getHeight(), yInverted);
                                } else {
                                    pixels = currentMouseInfo.getChartInfo().getCurveBounds().getHeight() - convertValueToPixels(y1, chartInfo1.getMinY(), chartInfo1.getMaxY(), currentMouseInfo.getChartInfo().getCurveBounds().getHeight(), yInverted);
                                } // if

                                final var pointPixelY = currentMouseInfo.getChartInfo().getCurveBounds().getMinY() + pixels;

                                return new Point2D.Double(pointPixelX, pointPixelY);
                            }));

                            // The nearest point's pixel position is recomputed the same way to
                            // measure its screen distance from the pointer.
                            if (nearestPoint != null) {
                                double pixels;
                                if (chart.isHorizontalAxisLogarithmic()) {
                                    pixels = convertLogarithmicValueToPixels(nearestPoint.getX(), currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth());
                                } else {
                                    pixels = convertValueToPixels(nearestPoint.getX(), currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth());
                                } // if

                                var x = currentMouseInfo.getChartInfo().getCurveBounds().getMinX() + pixels;

                                if (chart.isVerticalAxisLogarithmic()) {
                                    pixels = currentMouseInfo.getChartInfo().getCurveBounds().getHeight() - convertLogarithmicValueToPixels(nearestPoint.getY(), currentMouseInfo.getChartInfo().getMinY(), currentMouseInfo.getChartInfo().getMaxY(), currentMouseInfo.getChartInfo().getCurveBounds().getHeight(), yInverted);
                                } else {
                                    pixels = currentMouseInfo.getChartInfo().getCurveBounds().getHeight() - convertValueToPixels(nearestPoint.getY(), currentMouseInfo.getChartInfo().getMinY(), currentMouseInfo.getChartInfo().getMaxY(), currentMouseInfo.getChartInfo().getCurveBounds().getHeight(), yInverted);
                                } // if

                                var y = currentMouseInfo.getChartInfo().getCurveBounds().getMinY() + pixels;

                                // Is the pointer in range from point
                                final var deltaX = x - currentMouseInfo.getMouseX();
                                final var deltaY = y - currentMouseInfo.getMouseY();
                                final var delta2 = deltaX * deltaX + deltaY * deltaY;
                                // Only a point within 20 pixels of the pointer gets a marker and
                                // tooltip. Example: a point 12 pixels right of and 16 pixels below
                                // the pointer is exactly 20 away and still counts.
                                if (Math.sqrt(delta2) <= 20) {
                                    var curves = tooltipFeeder.getCurvesAtPoint(chart, nearestPoint);
                                    // Start values outside the component, width + 1 and -1, are
                                    // sentinels replaced by the point's pixel position; the later
                                    // check against -1 tells whether a position was recorded.
                                    double minX = (double) getWidth() + 1, maxX = -1.0, minY = (double) getHeight() + 1, maxY = -1.0;

                                    // Do not paint if point is not visible
                                    var foundAbscissa = nearestPoint.getX();
                                    var inBounds = true;
                                    // The point is hidden when its abscissa lies outside an active
                                    // horizontal bound, matching the curves and markers, which
                                    // skip such points.
                                    if (chart.getAxisRules() != null && chart.getAxisRules().getHorizontalAxisMinimumBoundingType() != AxisBoundingType.NO_BOUNDING && foundAbscissa < chart.getAxisRules().getHorizontalAxisMinimum()) {
                                        inBounds = false;
                                    } // if

                                    if (chart.getAxisRules() != null && chart.getAxisRules().getHorizontalAxisMaximumBoundingType() != AxisBoundingType.NO_BOUNDING && foundAbscissa > chart.getAxisRules().getHorizontalAxisMaximum()) {
                                        inBounds = false;
                                    } // if

                                    if (inBounds) {
                                        var foundOrdinate = nearestPoint.getY();
                                        if (chart.isHorizontalAxisLogarithmic()) {
                                            pixels = convertLogarithmicValueToPixels(foundAbscissa, currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth());
                                        } else {
                                            pixels = convertValueToPixels(foundAbscissa, currentMouseInfo.getChartInfo().getMinX(), currentMouseInfo.getChartInfo().getMaxX(), currentMouseInfo.getChartInfo().getCurveBounds().getWidth());
                                        } // if

                                        x = currentMouseInfo.getChartInfo().getCurveBounds().getMinX() + pixels;

                                        if (x < minX) {
                                            minX = x;
                                        } // if

                                        if (x > maxX) {
                                            maxX = x;
                                        } // if

                                        if (chart.isVerticalAxisLogarithmic()) {
                                            pixels = currentMouseInfo.getChartInfo().getCurveBounds().getHeight() - convertLogarithmicValueToPixels(foundOrdinate, currentMouseInfo.getChartInfo().getMinY(), currentMouseInfo.getChartInfo().getMaxY(), currentMouseInfo.getChartInfo().getCurveBounds().getHeight(), yInverted);
                                        } else {
                                            pixels = currentMouseInfo.getChartInfo().getCurveBounds().getHeight() - convertValueToPixels(foundOrdinate, currentMouseInfo.getChartInfo().getMinY(), currentMouseInfo.getChartInfo().getMaxY(), currentMouseInfo.getChartInfo().getCurveBounds().getHeight(), yInverted);
                                        } // if

                                        y = currentMouseInfo.getChartInfo().getCurveBounds().getMinY() + pixels;
                                        if (y < minY) {
                                            minY = y;
                                        } // if

                                        if (y > maxY) {
                                            maxY = y;
                                        } // if

                                        // The marker is a grey ring of radius 7 units around a pie
                                        // split equally among the curves passing through the
                                        // point, starting at the top. Example: three curves give
                                        // 120-degree slices starting at 90, 210 and 330 degrees.
                                        final var extent = 360.0 / curves.size();
                                        g2d.setColor(Color.GRAY);
                                        g2d.draw(new Ellipse2D.Double(x - 7.0 * mainRatio, y - 7.0 * mainRatio, 14.0 * mainRatio, 14.0 * mainRatio));
                                        for (var i = 0; i < curves.size(); i++) {
                                            var curve = curves.get(i);
                                            var color = curve.getColor();
                                            if (color == null) {
                                                color = Color.BLACK;
                                            } // if

                                            // Slices use the curve colour with alpha doubled and
                                            // capped at 255, as in the legend.
                                            g2d.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.min(255, color.getAlpha() * 2)));
                                            g2d.fill(new Arc2D.Double(x - 4 * mainRatio, y - 4 * mainRatio, 8 * mainRatio, 8 * mainRatio, i * extent + 90.0, extent, Arc2D.PIE));
                                        } // for

                                        // Relies on the sentinels above having been replaced by
                                        // the point's position.
                                        if (maxX != -1 && maxY != -1) {
                                            // Draw tooltip
                                            final var tooltipLines = tooltipFeeder.getTooltipLines(chart, curves, nearestPoint);
                                            // The box is as wide as the widest line plus 20, and
                                            // the row height is the height of the last line
                                            // measured, applied to every row.
                                            var maxWidth = 0D;
                                            var height2 = 0D;

                                            for (final var line : tooltipLines) {
                                                final var dim = line.getDimensions(g2d);
                                                final var width2 = dim.getWidth();
                                                if (width2 > maxWidth) {
                                                    maxWidth = width2;
                                                } // if

                                                height2 = dim.getHeight();
                                            } // for

                                            final var minVisibleX = 0d;
                                            final var maxVisibleX = minVisibleX + totalWidth;

                                            // Height adds 10 pixels of padding; the box first goes
                                            // 20 pixels right of the point, vertically centred on
                                            // it.
                                            final var tooltipHeight = height2 * tooltipLines.size() + 10;
                                            var tooltipBounds = new Rectangle2D.Double(maxX + 20.0, y - tooltipHeight / 2, maxWidth + 20, tooltipHeight);

                                            // Move to the right until the mouse is uncovered
                                            while (tooltipBounds.contains(currentMouseInfo.getMouseX() - 10, currentMouseInfo.getMouseY()) || tooltipBounds.contains(currentMouseInfo.getMouseX() + 20, currentMouseInfo.getMouseY())) {
                                                tooltipBounds = new Rectangle2D.Double(tooltipBounds.getMinX() + 1, tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                            } // while

                                            // The box is moved up, then down, one pixel at a time
                                            // until it lies between the top and bottom of the
                                            // component; a box taller than the component ends with
                                            // its top at 0.
                                            while (tooltipBounds.getMaxY() > totalHeight) {
                                                tooltipBounds = new Rectangle2D.Double(tooltipBounds.getMinX(), tooltipBounds.getMinY() - 1, tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                            } // while

                                            while (tooltipBounds.getMinY() < 0) {
                                                tooltipBounds = new Rectangle2D.Double(tooltipBounds.getMinX(), tooltipBounds.getMinY() + 1, tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                            } // while

                                            // If the box sticks out on the right, it moves to 20
                                            // pixels left of the point, but only when that keeps
                                            // its left edge on screen.
                                            if (tooltipBounds.getMaxX() > maxVisibleX) {
                                                final var tooltipBounds2 = new Rectangle2D.Double(minX - 20.0 - tooltipBounds.getWidth(), tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                                if (tooltipBounds2.getMinX() >= minVisibleX) {
                                                    // Take the left option
                                                    tooltipBounds = tooltipBounds2;
                                                } // if
                                            } // if

                                            // The box is then shifted left until neither the spot
                                            // 10 pixels left of the pointer nor the one 20 pixels
                                            // right of it is covered, and its left edge is clamped
                                            // to 0.
                                            while (tooltipBounds.contains(currentMouseInfo.getMouseX() - 10, currentMouseInfo.getMouseY()) || tooltipBounds.contains(currentMouseInfo.getMouseX() + 20, currentMouseInfo.getMouseY())) {
                                                tooltipBounds = new Rectangle2D.Double(tooltipBounds.getMinX() - 1, tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                            } // while

                                            if (tooltipBounds.getMinX() < minVisibleX) {
                                                tooltipBounds = new Rectangle2D.Double(minVisibleX, tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                            } // if

                                            // Last resort for a box still past the right edge:
                                            // place it 20 pixels right of the pointer, else 10
                                            // pixels left of it, and if that starts off screen go
                                            // back to the right-hand placement.
                                            if (tooltipBounds.getMaxX() > maxVisibleX) {
                                                tooltipBounds = new Rectangle2D.Double(currentMouseInfo.getMouseX() + 20.0, tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                                if (tooltipBounds.getMaxX() > maxVisibleX) {
                                                    tooltipBounds = new Rectangle2D.Double(currentMouseInfo.getMouseX() - 10.0 - tooltipBounds.getWidth(), tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                                    if (tooltipBounds.getMinX() < minVisibleX) {
                                                        tooltipBounds = new Rectangle2D.Double(currentMouseInfo.getMouseX() + 20.0, tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight());
                                                    } // if
                                                } // if
                                            } // if

                                            g2d.setColor(TOOLTIP_COLOR);
                                            g2d.fill(new Rectangle2D.Double(tooltipBounds.getMinX(), tooltipBounds.getMinY(), tooltipBounds.getWidth(), tooltipBounds.getHeight()));
                                            g2d.setColor(Color.BLACK);
                                            for (var i = 0; i < tooltipLines.size(); i++) {
                                                // Each line is painted with a 10-pixel left padding,
                                                // at a baseline one row height below the previous
                                                // one.
                                                tooltipLines.get(i).paint(g2d, tooltipBounds.getMinX() + 10.0, tooltipBounds.getMinY() + (i + 1) * height2);
                                            } // for
                                        } // if
                                    } // if
                                } // if
                            } // if
                        } // if
                    } // if

                    // Paints slower than 10 milliseconds are reported on standard output.
                    final var totalTime = System.currentTimeMillis() - startTime;
                    if (totalTime > 10) {
                        System.out.println("Charting time=" + totalTime + " ms");
                    } // if
                } // synch
            } // paintComponent
        };


        // Each move looks the pointer up in the registry from the last paint; only plotted areas
        // count, so moving into the margins clears the tooltip.
        this.drawComponent.addMouseMotionListener(new MouseAdapter() {

            @Override
            public void mouseMoved(final MouseEvent event) {

                synchronized (chartInfos) {
                    var found = false;
                    double x, y;
                    // Find the chart under the mouse, if any
                    for (final var chartInfo : chartInfos) {
                        if (chartInfo.getCurveBounds().contains(event.getX(), event.getY())) {
                            // We found the right chart
                            if (chartInfo.getChart().isHorizontalAxisLogarithmic()) {
                                // The horizontal offset is taken from the plot's left edge, while
                                // the vertical one is measured up from the plot's bottom edge to
                                // match painting. Example: a plot with top 30, height 200 and
                                // range 0 to 50, with the pointer at y 80, gives 150 pixels from
                                // the bottom and a value of 37.5.
                                x = convertLogarithmicPixelsToValue(event.getX() - chartInfo.getCurveBounds().getMinX(), chartInfo.getMinX(), chartInfo.getMaxX(), chartInfo.getCurveBounds().getWidth());
                            } else {
                                x = convertPixelsToValue(event.getX() - chartInfo.getCurveBounds().getMinX(), chartInfo.getMinX(), chartInfo.getMaxX(), chartInfo.getCurveBounds().getWidth());
                            } // if

                            if (chartInfo.getChart().isVerticalAxisLogarithmic()) {
                                y = convertLogarithmicPixelsToValue(chartInfo.getCurveBounds().getHeight() - (event.getY() - chartInfo.getCurveBounds().getMinY()), chartInfo.getMinY(), chartInfo.getMaxY(), chartInfo.getCurveBounds().getHeight(), yInverted);
                            } else {
                                y = convertPixelsToValue(chartInfo.getCurveBounds().getHeight() - (event.getY() - chartInfo.getCurveBounds().getMinY()), chartInfo.getMinY(), chartInfo.getMaxY(), chartInfo.getCurveBounds().getHeight(), yInverted);
                            } // if

                            // The stored record also keeps every other plotted area and the raw
                            // pointer position, used by the tooltip's distance check and
                            // placement.
                            mouseInfo = new MouseInfo(x, y, chartInfo, chartInfos.stream().filter(aChartInfo -> aChartInfo != chartInfo).toArray(ChartInfo[]::new), event.getX(), event.getY());

                            found = true;
                            break;
                        } // if
                    } // for

                    if (!found) {
                        // Mouse event is not relative to a chart, forget about it
                        mouseInfo = null;
                    } // if
                } // synch

                // The repaint lets the next paint draw, move or remove the marker and tooltip for
                // the new position.
                revalidate();
                repaint();
            }
        });

        this.drawComponent.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseExited(final MouseEvent e) {

                // Leaving the component clears the pointer state, so the next paint shows no
                // tooltip.
                synchronized (chartInfos) {
                    mouseInfo = null;
                } // synch
                revalidate();
                repaint();
            }
        });


        add(this.drawComponent, BorderLayout.CENTER);

        this.chart = chart;
        this.fontRatio = fontRatio;

        // The registry is created last; it doubles as the lock object returned by getLockObject.
        this.chartInfos = new SmartList();
        this.mouseInfo = null;

    } // ChartPanel (Chart, double, String, String, String, Dimension, boolean, AxisOrder)


    //******************************* GETTERS *****************************

    /**
     * Returns the chart currently displayed.
     */

    public Chart getChart() {

        return this.chart;

    } // getChart


    //******************************* SETTERS *****************************

    /**
     * Modifies the displayed chart.
     */

    public void setChart(final Chart chart) {

        // The old registry stays in place until the repaint clears and rebuilds it for the new
        // chart.
        this.chart = chart;
        revalidate();
        repaint();

    } // setChart


    /**
     * Returns the mouse info used in the charting process, or <code>null</code> if currently the mouse is outside the chart.
     */

    public MouseInfo getMouseInfo() {

        // Read without taking the lock; synchronizing on getLockObject gives the same guard the
        // paint and mouse code use.
        return this.mouseInfo;

    } // getMouseInfo


    /**
     * Returns a lock object to synchronize any modification on (or checking of) the object UI.
     */

    public Object getLockObject() {

        // The painter and both mouse listeners synchronize on this same list, so holding it keeps
        // the registry and pointer state from changing meanwhile.
        return this.chartInfos;

    } // getLockObject


    /**
     * Exposes the inner painting component, which is also the one receiving mouse events.
     */
    public JComponent getDrawComponent() {
        return drawComponent;
    }

    //**************************** PRIVATE METHODS ************************

    /**
     * Returns true if ticks are spaced enough for their labels not to overlap.
     */

    private static boolean areTicksCorrectlySpaced(final Sequence<PreparedTick> preparedTicks, final double min, final double max, final double dimension, final double mainRatio) {

        // Compares neighbouring ticks at their linear positions: the gap between centres minus
        // half of each label width must be at least 6 units. Example: ticks 100 pixels apart with
        // labels 30 and 40 wide leave 65, enough at a size factor of 1.64, where 6 units is about
        // 9.8.
        for (var i = 1; i < preparedTicks.size(); i++) {
            final var previousPixels = convertValueToPixels(preparedTicks.get(i - 1).getRealValue(), min, max, dimension, false);
            final var currentPixels = convertValueToPixels(preparedTicks.get(i).getRealValue(), min, max, dimension, false);
            if (Math.abs(currentPixels - previousPixels) - preparedTicks.get(i - 1).getNameDimensions().getWidth() / 2 - preparedTicks.get(i).getNameDimensions().getWidth() / 2 < 6.0 * mainRatio) {
                return false;
            } // if
        } // for

        // Fewer than two ticks always count as well spaced.
        return true;

    } // areTicksCorrectlySpaced


    /**
     * Returns ticks to be plotted on a regular axis.
     *
     * @param min       the axis minimal value.
     * @param max       the axis maximal value.
     * @param dimension the number of pixels on which ticks are to be spread.
     */

    private static double[] generateTicks(final double min, final double max, final double dimension) {

        // Uses a minimal spacing of 20 pixels.
        return generateTicks(min, max, dimension, 20);

    } // generateTicks


    /**
     * Returns ticks to be plotted on a regular axis.
     *
     * @param min          the axis minimal value.
     * @param max          the axis maximal value.
     * @param dimension    the number of pixels on which ticks are to be spread.
     * @param minimalSpace the minimal number of pixels to separate two ticks.
     */

    private static double[] generateTicks(double min, double max, final double dimension, final double minimalSpace) {

        // Both ends are clamped to ±1e10, the span covered by the step table.
        min = Math.max(-1.0E10, Math.min(1.0E10, min));
        max = Math.max(-1.0E10, Math.min(1.0E10, max));


        final var amplitude = max - min;

        // Set-up tick offset
        var choosenTickOffset = 0D;
        // Takes the first step giving at least minimalSpace pixels per step. Example: range 0 to
        // 100 over 400 pixels with a 20-pixel minimum needs 400 × step / 100 ≥ 20, so step 5 is
        // chosen. A zero range over a positive dimension makes the ratio infinite and takes the
        // first step; when no step fits, a reversed range included, the loop ends on the largest.
        for (var index = 0; index < TICK_OFFSETS.length; index++) {
            choosenTickOffset = TICK_OFFSETS[index];
            if (dimension * choosenTickOffset / amplitude >= minimalSpace) {
                break;
            } // if
        } // for

        // Generate ticks
        final var unitMin = (int) Math.ceil(min / choosenTickOffset);
        final var unitMax = (int) Math.floor(max / choosenTickOffset);
        final var ticks = new double[Math.max(unitMax - unitMin + 1, 0)];
        if (ticks.length > 0) {
            for (var i = unitMin; i <= unitMax; i++) {
                ticks[i - unitMin] = choosenTickOffset * i;
            } // for
        } // if

        return ticks;

    } // generateTicks


    /**
     * Returns ticks to be plotted on a logarithm axis.
     *
     * @param min the axis minimal value.
     * @param max the axis maximal value.
     */

    private static double[] generateLogarithmicTicks(double min, double max) {

        min = Math.max(-1.0E10, Math.min(1.0E10, min));
        max = Math.max(-1.0E10, Math.min(1.0E10, max));

        // The (int) cast truncates toward zero, so each decade index is the integer part of log10.
        // Example: min 3 and max 2000 give start 0 and stop 3, so the ticks are 1, 2, 5, 10, 20,
        // 50, 100, 200, 500 and 1000. A minimum at or below zero starts at the smallest tick
        // offset. A maximum at or below zero gives a NaN or infinite logarithm, which the cast
        // turns into 0 or an extreme int.
        final var start = min > 0 ? (int) Math.log10(min) : (int) Math.log10(TICK_OFFSETS[0]);
        final var stop = (int) Math.log10(max);

        final List2<Double> list = new SmartList();
        // Each decade adds 1, 2 and 5 times its power of ten, except the last, which adds only its
        // power of ten.
        for (var i = start; i <= stop; i++) {
            list.add(Math.pow(10, i));

            if (i == stop) {
                break;
            } // if

            list.add(2 * Math.pow(10, i));
            list.add(5 * Math.pow(10, i));

        } // for

        // Transform to an array
        final var array = new double[list.size()];
        for (var i = 0; i < array.length; i++) {
            array[i] = list.get(i).doubleValue();
        } // for

        return array;

    } // generateLogarithmicTicks


    /**
     * Converts a given value within a given axis range to a pixel comprised in [0;pixels].
     *
     * @param value     the value to be converted.
     * @param min       the axis current lowest value.
     * @param max       the axis current highest value.
     * @param dimension the axis dimension in pixels.
     */

    private double convertValueToPixels(final double value, final double min, final double max, final double dimension) {

        // Horizontal conversions go through here and are never inverted.
        return convertValueToPixels(value, min, max, dimension, false);

    } // convertValueToPixels


    /**
     * Converts a given value within a given axis range to a pixel comprised in [0;pixels].
     *
     * @param value     the value to be converted.
     * @param min       the axis current lowest value.
     * @param max       the axis current highest value.
     * @param dimension the axis dimension in pixels.
     */

    public static double convertValueToPixels(final double value, final double min, final double max, final double dimension, final boolean inverted) {

        // A zero or negative range is replaced by 1 to avoid dividing by zero. Values outside the
        // range are not clamped and land outside [0, dimension]. Example: range 0 to 50 over 200
        // pixels maps 10 to 40, or to 160 when inverted.
        var amplitude = max - min;
        if (amplitude <= 0) {
            amplitude = 1.0;
        } // if

        if (inverted) {
            return dimension * (max - value) / amplitude;
        } else {
            return dimension * (value - min) / amplitude;
        } // if

    } // convertValueToPixels


    /**
     * Converts a given logarithmic value within a given axis range to a pixel comprised in [0;pixels].
     *
     * @param value     the value to be converted.
     * @param min       the axis current lowest value.
     * @param max       the axis current highest value.
     * @param dimension the axis dimension in pixels.
     */

    private double convertLogarithmicValueToPixels(final double value, final double min, final double max, final double dimension) {

        // Horizontal logarithmic conversions go through here and are never inverted.
        return convertLogarithmicValueToPixels(value, min, max, dimension, false);

    } // convertLogarithmicValueToPixels


    /**
     * Converts a given logarithmic value within a given axis range to a pixel comprised in [0;pixels].
     *
     * @param value     the value to be converted.
     * @param min       the axis current lowest value.
     * @param max       the axis current highest value.
     * @param dimension the axis dimension in pixels.
     */

    private static double convertLogarithmicValueToPixels(final double value, final double min, final double max, final double dimension, final boolean inverted) {

        // Works on base-10 logarithms, so equal ratios get equal distances. Example: range 1 to
        // 1000 over 300 pixels maps 10 to 100. A zero or negative value has no finite logarithm
        // and gives an infinite or NaN position; a range that is not positive in logarithms falls
        // back to 1.
        var amplitude = Math.log10(max) - Math.log10(min);
        if (amplitude <= 0) {
            amplitude = 1.0;
        } // if

        if (inverted) {
            return dimension * (Math.log10(max) - Math.log10(value)) / amplitude;
        } else {
            return dimension * (Math.log10(value) - Math.log10(min)) / amplitude;
        } // if

    } // convertLogarithmicValueToPixels


    /**
     * Converts a given pixel into a value in a given axis range.
     *
     * @param pixels    the pixels value to be converted.
     * @param min       the axis current lowest value.
     * @param max       the axis current highest value.
     * @param dimension the axis dimension in pixels.
     */

    private double convertPixelsToValue(final double pixels, final double min, final double max, final double dimension) {

        // Horizontal pixel offsets go through here and are never inverted.
        return convertPixelsToValue(pixels, min, max, dimension, false);

    } // convertPixelsToValue


    /**
     * Converts a given pixel into a value in a given axis range.
     *
     * @param pixels    the pixels value to be converted.
     * @param min       the axis current lowest value.
     * @param max       the axis current highest value.
     * @param dimension the axis dimension in pixels.
     */

    private static double convertPixelsToValue(final double pixels, final double min, final double max, final double dimension, final boolean inverted) {

        // Inverse of convertValueToPixels, with the same fallback range of 1. Example: range 0 to
        // 50 over 200 pixels turns 40 back into 10, and with inversion turns 160 into 10.
        var amplitude = max - min;
        if (amplitude <= 0) {
            amplitude = 1;
        } // if

        if (inverted) {
            return (1 - pixels / dimension) * amplitude + min;
        } else {
            return pixels * amplitude / dimension + min;
        } // if

    } // convertPixelsToValue


    /**
     * Converts a given pixel into a value in a given logarithm axis range.
     *
     * @param pixels    the pixels value to be converted.
     * @param min       the axis current lowest value.
     * @param max       the axis current highest value.
     * @param dimension the axis dimension in pixels.
     */

    private double convertLogarithmicPixelsToValue(final double pixels, final double min, final double max, final double dimension) {

        return convertLogarithmicPixelsToValue(pixels, min, max, dimension, false);

    } // convertLogarithmicPixelsToValue


    /**
     * Converts a given pixel into a value in a given logarithm axis range.
     *
     * @param pixels    the pixels value to be converted.
     * @param min       the axis current lowest value.
     * @param max       the axis current highest value.
     * @param dimension the axis dimension in pixels.
     */

    private static double convertLogarithmicPixelsToValue(final double pixels, final double min, final double max, final double dimension, final boolean inverted) {

        // Interpolates the logarithm linearly and raises 10 to it. Example: range 1 to 1000 over
        // 300 pixels turns 100 back into 10.
        var amplitude = Math.log10(max) - Math.log10(min);
        if (amplitude <= 0) {
            amplitude = 1.0;
        } // if

        if (inverted) {
            return Math.pow(10, (1 - pixels / dimension) * amplitude + Math.log10(min));
        } else {
            return Math.pow(10, pixels * amplitude / dimension + Math.log10(min));
        } // if

    } // convertLogarithmicPixelsToValue


    //***************************** BUSINESS METHODS **********************

    /**
     * Modifies the length and width of the chart, borders excluded.
     */

    public void setChartSize(final Dimension dimensions) {

        // Take into account any border available
        final Insets borderInsets;
        // Border insets are added so that the drawing area itself gets the requested size.
        // Example: 400 by 300 with 5-pixel insets on every side sets the panel to 410 by 310.
        if (getBorder()!=null) {
            borderInsets = getBorder().getBorderInsets(this);
        } else {
            borderInsets = new Insets(0, 0, 0, 0);
        } // if

        setSize(dimensions.width + borderInsets.left + borderInsets.right, dimensions.height + borderInsets.top + borderInsets.bottom);

        // Briefly show the panel in a window so that it gets laid out at this size
        final var window = new LoggedWindow();
        // Adding the panel to the new window takes it out of any container it was in before.
        window.add(this);
        window.setSize(getWidth(), getHeight());

        // Showing then hiding the window makes it lay out its contents, so the panel's children
        // get their bounds without the window staying on screen.
        window.setVisible(true);
        window.setVisible(false);

    } // setChartSize


    /**
     * Returns the length and width of the chart, borders excluded.
     */

    private Dimension getChartSize() {
        // Take into account any border available
        final var size = getSize();

        final Insets borderInsets;
        if (getBorder()!=null) {
            borderInsets = getBorder().getBorderInsets(this);
        } else {
            borderInsets = new Insets(0, 0, 0, 0);
        } // if

        // Example: a 410 by 310 panel with 5-pixel insets reports 400 by 300.
        return new Dimension(size.width - borderInsets.left - borderInsets.right, size.height - borderInsets.top - borderInsets.bottom);

    } // getChartSize


    /**
     * Returns an image representing the chart, or a 1x1 image if it cannot be drawn.
     */

    public BufferedImage getOffscreenImage() {

        try {
            final var chartSize = getChartSize();
            // Premultiplied ABGR image with a white background, so any part the drawing leaves
            // transparent comes out white.
            final var image = new BufferedImage(chartSize.width, chartSize.height, BufferedImage.TYPE_4BYTE_ABGR_PRE);

            final var g2d = image.createGraphics();
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, image.getWidth(), image.getHeight());

            // The inner component paints itself into the image Graphics at its own current size.
            drawComponent.paint(g2d);

            g2d.dispose();

            return image;

        } catch (Exception e) {
            // Any failure, such as a zero-sized chart that BufferedImage refuses, yields a 1 by 1
            // image instead of an exception.
            return new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR_PRE);
        } // try

    } // getOffscreenImage


    /**
     * Returns a copy of this chart panel.
     */

    public ChartPanel getClone() {

        // The copy shares the same Chart object and copies the border, size, preferred size,
        // inversion, axis order and both removal flags; its plot registry and pointer state start
        // empty and are rebuilt by its own paints and mouse events.
        final var clone = new ChartPanel(chart, fontRatio, _nom, _titreX, _titreY, getPreferredSize(), yInverted, axisOrder);
        clone.setBorder(getBorder());
        clone.setSize(getSize());
        clone.chartTitleRemoved = chartTitleRemoved;
        clone.keyLegendRemoved = keyLegendRemoved;
        clone.revalidate();
        clone.repaint();

        return clone;

    } // getClone


    /**
     * Makes the chart title to be ignored from painting process.
     */

    public void removeChartTitle() {

        // Only the painter reads the flag, so the repaint applies it; there is no call that brings
        // the title back.
        chartTitleRemoved = true;
        revalidate();
        repaint();

    } // removeChartTitle

    /**
     * Modifies y inversion.
     */

    public void setYInverted(final boolean yInverted) {

        // Both the painter and the mouse lookup read this flag, so the next paint and the next
        // pointer move use the new orientation.
        this.yInverted = yInverted;
        revalidate();
        repaint();

    } // setYInverted

    /**
     * Makes the key legend to be ignored from painting process.
     */

    public void removeKeyLegend() {

        // From the next paint on, every legend slot stays null, so neither samples nor names are
        // drawn.
        keyLegendRemoved = true;
        revalidate();
        repaint();

    } // removeKeyLegend


} // ChartPanel
