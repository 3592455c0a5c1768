/*
 * Presents one leg of an interstitial pressure diagram as a two-point chart segment, with local
 * abscissa as x and pressure as y. Point 0 reads the leg's begin values, and any other index reads
 * its end values.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;

import evrilio.talren.business.InterstitialPressureDiagramLeg;
import evrilio.talren.gui.chart.CurveFragment;
import evrilio.talren.gui.chart.CurveStyle;
import evrilio.talren.gui.chart.PointStyle;

/**
 * Describes a portion of the {@link InterstitialPressureDiagramCurve}.
 *
 * @see InterstitialPressureDiagramCurve
 */
public class InterstitialPressureDiagramCurveFragment implements CurveFragment {

    private final InterstitialPressureDiagramLeg leg;

    private static final Color ROYALBLUE = Color.decode("#4169E1");
    private static final Color CORNFLOWERBLUE = Color.decode("#6495ED");

    /**
     * Constructor.
     *
     * @param leg the given {@link InterstitialPressureDiagramLeg}
     */
    public InterstitialPressureDiagramCurveFragment(InterstitialPressureDiagramLeg leg) {
        this.leg = leg;
    }

    @Override
    public int getPointCount() {
        // Fixed at two, so callers pass only index 0 or 1; getX and getY treat every nonzero index
        // as the end point.
        return 2;
    }

    @Override
    public double getX(int indexPoint) {
        if (indexPoint == 0) {
            return leg.getBeginLocalAbscissa();
        }
        return leg.getEndLocalAbscissa();
    }

    /**
     * The minimum, maximum and percentile accessors all return the x coordinate itself, so any
     * spread drawn from them collapses onto the point.
     */
    public double getMinX(int indexPoint) {
        return getX(indexPoint);
    }

    public double getMaxX(int indexPoint) {
        return getX(indexPoint);
    }

    public double getPercentile25(int indexPoint) {
        return getX(indexPoint);
    }

    public double getPercentile50(int indexPoint) {
        return getX(indexPoint);
    }

    public double getPercentile75(int indexPoint) {
        return getX(indexPoint);
    }

    @Override
    public double getY(int indexPoint) {
        if (indexPoint == 0) {
            return leg.getBeginPressure();
        }
        return leg.getEndPressure();
    }

    @Override
    public PointStyle getPointStyle(int indexPoint) {
        return PointStyle.LITTLE_POINT;
    }

    @Override
    public Color getPointColor(int indexPoint) {
        // Points use the curve's royal blue, while the segment between them uses the lighter
        // cornflower blue from getFragmentColor.
        return ROYALBLUE;
    }

    @Override
    public CurveStyle getFragmentStyle() {
        return CurveStyle.SOLID;
    }

    @Override
    public Color getFragmentColor() {
        return CORNFLOWERBLUE;
    }

    public boolean isEnvelope() {
        return false;
    }
}
