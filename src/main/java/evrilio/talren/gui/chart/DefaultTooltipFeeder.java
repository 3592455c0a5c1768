/*
 * Drives tooltips in three steps. findNearestPoint picks the curve point closest to the mouse,
 * getCurvesAtPoint collects the curves that pass exactly through that point, and getTooltipLines
 * formats one line for the shared axis and one for each of those curves. Both searches ignore
 * curves without a naming or tooltip name, such as CurveBuilder's function curves.
 */
package evrilio.talren.gui.chart;

import java.awt.geom.Point2D;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

public class DefaultTooltipFeeder implements TooltipFeeder {
    
    private final AxisOrder axisOrder;

    public DefaultTooltipFeeder(AxisOrder axisOrder) {
        this.axisOrder = axisOrder;
    }

    @Override
    // REMARK This is implemented in a brute-force way over all curve points
    public Point2D findNearestPoint(Chart chart, Point2D mouseRealLocation, CoordinateSystemConverter realToComponentCoordinateSystemConverter) {
        Curve bestCurve = null;
        CurveFragment bestCurveFragment = null;
        int bestPointIndex = -1;
        double minDistance = 1e100;
        Point2D mouseComponentLocation = realToComponentCoordinateSystemConverter.convert(mouseRealLocation);
        for (Curve curve : chart.getCurves()) {
            if (curve.getNaming() != null && curve.getNaming().getTooltipName() != null) {
                for (CurveFragment curveFragment : curve.getFragments()) {
                    for (int i = 0 ; i < curveFragment.getPointCount() ; i++) {
                        double rawX = curveFragment.getX(i);
                        double rawY = curveFragment.getY(i);
                        Point2D componentPoint = realToComponentCoordinateSystemConverter.convert(rawX, rawY);
                        double currentDistance = CoordinateSystemConverter.distance(mouseComponentLocation, componentPoint);
                        if (currentDistance < minDistance) {
                            minDistance = currentDistance;
                            bestCurve = curve;
                            bestCurveFragment = curveFragment;
                            bestPointIndex = i;
                        }
                    }
                }
            }
        }
        if (bestCurve != null && bestCurveFragment != null && bestPointIndex > -1) {
            return new Point2D.Double(bestCurveFragment.getX(bestPointIndex), bestCurveFragment.getY(bestPointIndex));
        } else {
            return null;
        }
    }
    
    @Override
    public Sequence<Curve> getCurvesAtPoint(Chart chart, Point2D point) {
        List2<Curve> curves = new SmartList<Curve>();
        curveLoop:
        for (Curve curve : chart.getCurves()) {
            if (curve.getNaming() == null || curve.getNaming().getTooltipName() == null) continue;
            for (CurveFragment curveFragment : curve.getFragments()) {
                for (int i = 0 ; i < curveFragment.getPointCount() ; i++) {
                    // Exact double equality is intended to match when the point comes from
                    // findNearestPoint, since it holds the same getX/getY values.
                    if (curveFragment.getX(i) == point.getX() && curveFragment.getY(i) == point.getY()) {
                        curves.add(curve);
                        // Moves on to the next curve after the first match, so each curve appears
                        // at most once even if it passes through the point several times.
                        continue curveLoop;
                    }
                }
            }
        }
        return curves;
    }

    @Override
    public Sequence<Script> getTooltipLines(Chart chart, Sequence<Curve> curves, Point2D point) {
        List2<Script> scripts = new SmartList<Script>();
        // Axis order decides which coordinate is shared. In VERTICAL_AXIS_VERSUS_HORIZONTAL_AXIS
        // the first line shows x on the horizontal axis and each curve line shows y. Otherwise the
        // first line shows y on the vertical axis and each curve shows x. Each value is formatted
        // by its own unit and formatter.
        if (axisOrder == AxisOrder.VERTICAL_AXIS_VERSUS_HORIZONTAL_AXIS) {
            scripts.add(eventuallyCleanUnit(chart.getHorizontalAxisName())
                .append(new Script("=" + chart.getHorizontalAxisUnit().present(point.getX(), chart.getHorizontalAxisFormatter()))));
            for (Curve curve : curves) {
                scripts.add(curve.getNaming().getTooltipName()
                    .append(new Script("=" + curve.getUnit().present(point.getY(), curve.getFormatter()))));
            }
        } else {
            scripts.add(eventuallyCleanUnit(chart.getVerticalAxisName())
                .append(new Script("=" + chart.getVerticalAxisUnit().present(point.getY(), chart.getVerticalAxisFormatter()))));
            for (Curve curve : curves) {
                scripts.add(curve.getNaming().getTooltipName()
                    .append(new Script("=" + curve.getUnit().present(point.getX(), curve.getFormatter()))));
            }
        }
        return scripts;
    }
    
    /**
     * Cuts the name at the last " (", so "Depth (m)" becomes "Depth" before "=value" is appended.
     * A name without " (" is returned unchanged; a cut name becomes a new Script built from its
     * plain string.
     */
    private static Script eventuallyCleanUnit(Script script) {
        String equivalentString = script.toString();
        if (equivalentString.contains(" (")) {
            return new Script(equivalentString.substring(0, equivalentString.lastIndexOf(" (")));
        } else {
            return script;
        }
    }

}
