/*
 * Warns when an enabled nail lies along a future excavation envelope, that is, parallel to one of
 * its edges and close to it. The constructor builds a KernelCompilator and the produced slope
 * envelope once, so later checks test nails against the envelope as it was at construction.
 * isPassedImpl runs isNailAlongEnvelope on each enabled compiled nail and fails on the first
 * match.
 */
package evrilio.talren.business.control;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Stage;
import evrilio.talren.business.generic.GenericEnvelope;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.kernel.KernelCompilator;

/**
 * Displays a warning if a nail is along a future excavation envelope.
 */
public class StageNailAlongEnvelopeWarning extends AbstractCachedControl<Stage> {
    private final KernelCompilator compilator;
    private final GenericEnvelope<GenericPoint, ? extends GenericSegment<GenericPoint>> envelope;
    /**
     * Number of equal steps along the nail; 20 steps give 21 sample points, head and tail
     * included.
     */
    private static final int SUBDIVISIONS_COUNT = 20;
    /**
     * Tolerance given to the commons-math Line objects and used by their parallelism test.
     */
    private static final double PARALLELLISM_TOLERANCE = 0.0001;

    /**
     * If the compilator or the envelope cannot be built, both are left null (or only the
     * envelope), and isPassedImpl then passes without testing any nail.
     */
    public StageNailAlongEnvelopeWarning(Stage stage) {
        super(stage);
        KernelCompilator compta;
        GenericEnvelope<GenericPoint, ? extends GenericSegment<GenericPoint>> enve;
        try {
            compta = new KernelCompilator(stage);
            try {
                enve = compta.getProducedSlopeEnvelope();
            } catch (Exception ex) {
                enve = null;
            }
        } catch (Exception e) {
            compta = null;
            enve = null;
        }
        this.compilator = compta;
        this.envelope = enve;
    }

    @Override
    protected boolean isPassedImpl() {
        if (compilator == null || envelope == null)
            return true;

        Iterable<CompiledNail> nails = controllable.getProject().getCompiledReinforcements(CompiledNail.class);
        for (CompiledNail nail : nails) {
            // A nail in a group is enabled through its group's signature; a nail with no group
            // uses its own signature.
            if (controllable.isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()) && isNailAlongEnvelope(nail)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("clou_sur_enveloppe_avertissement");
    }

    @Override
    public boolean isPotentiallyCritical() {
        return true;
    }

    /**
     * Samples the nail at 21 points and, for each envelope edge parallel to the nail, checks
     * whether any sample lies within 0.019 of that edge segment.
     */
    private boolean isNailAlongEnvelope(CompiledNail nail) {
        Point2D headPoint = nail.getPoint();
        Point2D tailPoint = nail.getTailPoint();
        Point2D[] nailPoints = new Point2D[SUBDIVISIONS_COUNT + 1];
        for (int pointIndex = 0; pointIndex < nailPoints.length; pointIndex++) {
            if (pointIndex == 0)
                nailPoints[pointIndex] = headPoint;
            else if (pointIndex == nailPoints.length - 1)
                nailPoints[pointIndex] = tailPoint;
            else {
                // For example, pointIndex 5 gives alpha 0.25, a point one quarter of the way from
                // head to tail.
                double alpha = pointIndex / (double) SUBDIVISIONS_COUNT;
                nailPoints[pointIndex] = new Point2D.Double((1d - alpha) * headPoint.getX() + alpha * tailPoint.getX(), (1d - alpha) * headPoint.getY() + alpha * tailPoint.getY());
            }

        }
        // Infinite line through the head and tail, used only for the parallel test against each
        // edge.
        Line nailLine = new Line(new Vector2D(headPoint.getX(), headPoint.getY()), new Vector2D(tailPoint.getX(), tailPoint.getY()), PARALLELLISM_TOLERANCE);
        for (GenericSegment<GenericPoint> es : envelope.getEnvelopeEdges()) {
            Line segmentLine = new Line(new Vector2D(es.getVertex1().getX(), es.getVertex1().getY()),
                                        new Vector2D(es.getVertex2().getX(), es.getVertex2().getY()), PARALLELLISM_TOLERANCE);
            // Edges that are not parallel are skipped, even when the nail crosses them.
            if (!nailLine.isParallelTo(segmentLine))
                continue;
            // Reset for each edge, so distances from different edges are never mixed.
            double minDistance = 1E100;
            for (Point2D nodeInNail : nailPoints) {
                // ptSegDist measures distance to the finite edge segment, not to its infinite
                // line, so a parallel edge far beyond the nail's ends does not match.
                double distance = Line2D.ptSegDist(
                        es.getVertex1().getX(), es.getVertex1().getY(),
                        es.getVertex2().getX(), es.getVertex2().getY(),
                        nodeInNail.getX(), nodeInNail.getY());
                if (distance < minDistance) {
                    minDistance = distance;
                }
                // Returns as soon as one sample point is close enough, with no need to scan the
                // remaining points or edges.
                if (minDistance < 0.019) // 2 cm
                    return true;
            }
        }
        return false;
    }
}
