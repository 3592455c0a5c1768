/*
 * Turns one stage of a project, and optionally one situation within it, into the geometry and
 * loads a calculation kernel consumes; all of the work happens once in the private constructor,
 * under a global lock. The constructor keeps only segments linked to an enabled polygon, the
 * points that end them, and loads whose group signature (or, if they have no group, their own
 * signature) is enabled in the stage. It adds distributed-load ends as extra points, splits
 * segments at new points lying on them, and cuts each distributed load into per-sub-segment pieces
 * with linearly interpolated intensity. It then rebuilds the slope envelope from the sub-segments,
 * places interval, groundwater and earth-pressure points, and shifts some points, reporting each
 * shift as a warning message. The getters only hand out the results held in the final fields.
 */
package evrilio.talren.business.kernel;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.EarthPressureRangePoint;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.Message;
import evrilio.talren.business.generic.GenericDistributedLoad;
import evrilio.talren.business.generic.GenericEarthPressureRangePoint;
import evrilio.talren.business.generic.GenericEnvelope;
import evrilio.talren.business.generic.GenericExternalGroundwaterPoint;
import evrilio.talren.business.generic.GenericGroundwaterBottomPoint;
import evrilio.talren.business.generic.GenericGroundwaterPoint;
import evrilio.talren.business.generic.GenericLinearLoad;
import evrilio.talren.business.generic.GenericMoment;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericRelativePoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.variability.ParameterDescriptor;

/**
 * Every field is assigned in the private constructor, and no other method writes any of them, so
 * each instance holds a single compilation of its stage and situation.
 */
public class KernelCompilator {
    /**
     * Taken from the stage, not from the situation, so the two situation-based constructors read
     * it through situation.getStage().
     */
    private final Project project;

    /**
     * Starts with one point for each project point that ends an enabled segment, in project order,
     * then gains one point per distributed-load end that matched neither an envelope vertex nor an
     * existing entry. The later searches take the first match, so this order decides which entry
     * wins.
     */
    private final List2<KernelPoint> producedPoints;
    /**
     * Sub-segments from splitting each enabled segment at the new points lying on it; each
     * sub-segment keeps its source Segment as original, which the envelope rebuild relies on.
     */
    private final List2<KernelSegment> producedSegments;
    /**
     * One entry per load piece in yield design; otherwise one summed entry per sub-segment.
     */
    private final List2<KernelDistributedLoad> producedDistributedLoads;
    private final List2<KernelLinearLoad> producedLinearLoads;
    private final List2<KernelMoment> producedMoments;
    /**
     * Null when the stage has no slope envelope or when rebuilding it from sub-segments throws.
     */
    private final KernelEnvelope producedSlopeEnvelope;
    /**
     * These four stay null unless a situation is given and either yield design or the ultra manual
     * circular surface is in use, and the envelope was rebuilt; the right-hand ones also need a
     * HISTORICAL interval type.
     */
    private final KernelRelativePoint producedLeftInputIntervalPoint;
    private final KernelRelativePoint producedRightInputIntervalPoint;
    private final KernelRelativePoint producedLeftOutputIntervalPoint;
    private final KernelRelativePoint producedRightOutputIntervalPoint;
    /**
     * This list and the next three hold one entry per source point, in the order the stage or
     * situation gives them, each tied to a produced point, a produced segment or nothing.
     */
    private final List2<KernelGroundwaterPoint> producedGroundwaterPoints;
    private final List2<KernelGroundwaterBottomPoint> producedGroundwaterBottomPoints;
    private final List2<KernelExternalGroundwaterPoint> producedExternalGroundwaterPoints;
    private final List2<KernelEarthPressureRangePoint> producedEarthPressureRangePoints;

    /**
     * Orders by x, or by y when the x values are within 1E-3. Both coordinates are compared as
     * hundredths cut to int, so values that fall in the same hundredth compare equal. For example,
     * x 1.234 against x 1.239 is not within 1E-3, yet both give 123, so the result is 0. y 2.5
     * against y 2.57 gives 250 - 257 = -7.
     */
    private static final Comparator<KernelPoint> POINT_COORDINATE_COMPARATOR = new Comparator<KernelPoint>() {
        @Override
        public int compare(final KernelPoint o1, final KernelPoint o2) {
            if (Tools.areApproximatelyEqual(o1.getPoint().getX(), o2.getPoint().getX(), 1E-3)) {
                return (int)(o1.getPoint().getY() * 100) - (int)(o2.getPoint().getY() * 100);
            } else {
                return (int)(o1.getPoint().getX() * 100) - (int)(o2.getPoint().getX() * 100);
            }
        }
    };

    /**
     * Public and static, so it serializes all compilations across instances and threads, and any
     * other code holding it blocks new compilations until it is released.
     */
    public static final Object LOCK_OBJECT = new Object();

    /**
     * With no situation there are no studied parameter values, the load angle stays 90, the
     * interval points are null and no earth-pressure points are produced. Messages go into a fresh
     * list that is not kept, so they cannot be read afterwards.
     */
    public KernelCompilator(final Stage stage) {
        this(stage, null, new SmartList<>());
    }

    /**
     * Messages raised during compilation go into a fresh list that the instance does not keep.
     */
    public KernelCompilator(final Situation situation) {
        this(situation.getStage(), situation, new SmartList<Message>());
    }

    /**
     * Warning messages are appended to the caller's list, which must accept additions; entries
     * already in it are left alone.
     */
    public KernelCompilator(final Situation situation, final List2<Message> messages) {
        this(situation.getStage(), situation, messages);
    }

    /**
     * The steps must run in this order. Points are complete before segments are split, segments
     * exist before load pieces look them up, the sub-segments exist before the envelope is
     * rebuilt, and the vertical shift runs after the groundwater and earth-pressure points have
     * been matched against the unshifted coordinates.
     */
    private KernelCompilator(final Stage stage, final Situation situation,
                             final List2<Message> messages) {
        // Read before taking the lock, so the time logged in the finally block includes any wait
        // for LOCK_OBJECT.
        long interval = System.currentTimeMillis();
        try {
            synchronized (LOCK_OBJECT) {

                // Read inside the synchronized block, so this and every later assignment to the
                // final fields happens under LOCK_OBJECT.
                project = stage.getProject();

                // A segment is kept when the stage links it to at least one enabled polygon; a
                // segment linked to none is dropped along with all its sub-geometry.
                Sequence<Segment> rawSegments = project.getSegments();
                List2<Segment> enabledSegments = new SmartList<>();
                for (Segment rawSegment : rawSegments) {
                    if (!rawSegment.getLinkedEnabledPolygons(stage, project::getPolygons, true)
                            .isEmpty()) {
                        enabledSegments.add(rawSegment);
                    }
                }
                // Matching is by identity with an enabled segment's ends, and the break adds each
                // point at most once even when several segments share it. Points not in
                // project.getPoints() are never included here.
                Sequence<Point> rawPoints = project.getPoints();
                List2<Point> enabledPoints = new SmartList<>();
                for (Point rawPoint : rawPoints) {
                    for (Segment enabledSegment : enabledSegments) {
                        if ((enabledSegment.getPoint1() == rawPoint)
                                || (enabledSegment.getPoint2() == rawPoint)) {
                            enabledPoints.add(rawPoint);
                            break;
                        }
                    }
                }
                // The enabling key is the group's signature when the load has a group and its own
                // signature otherwise; linear loads and moments below use the same rule.
                Sequence<CompiledDistributedLoad> rawDistributedLoads =
                        project.getCompiledLoads(CompiledDistributedLoad.class);
                List2<CompiledDistributedLoad> enabledDistributedLoads = new SmartList<>();
                for (CompiledDistributedLoad rawDistributedLoad : rawDistributedLoads) {
                    if (stage.isLoadEnabled(rawDistributedLoad.getGroup() == null
                            ? rawDistributedLoad.getSignature() : rawDistributedLoad.getGroup()
                            .getSignature())) {
                        enabledDistributedLoads.add(rawDistributedLoad);
                    }
                }
                Sequence<CompiledLinearLoad> rawLinearLoads =
                        project.getCompiledLoads(CompiledLinearLoad.class);
                List2<CompiledLinearLoad> enabledLinearLoads = new SmartList<>();
                for (CompiledLinearLoad rawLinearLoad : rawLinearLoads) {
                    if (stage.isLoadEnabled(rawLinearLoad.getGroup() == null
                            ? rawLinearLoad.getSignature() : rawLinearLoad.getGroup()
                            .getSignature())) {
                        enabledLinearLoads.add(rawLinearLoad);
                    }
                }
                Sequence<CompiledMoment> rawMoments =
                        project.getCompiledLoads(CompiledMoment.class);
                List2<CompiledMoment> enabledMoments = new SmartList<>();
                for (CompiledMoment rawMoment : rawMoments) {
                    if (stage.isLoadEnabled(rawMoment.getGroup() == null ? rawMoment.getSignature()
                            : rawMoment.getGroup().getSignature())) {
                        enabledMoments.add(rawMoment);
                    }
                }

                producedPoints = new SmartList<KernelPoint>();
                producedSegments = new SmartList<KernelSegment>();
                // Holds one piece per (load, sub-segment) pair before pieces on the same segment
                // are merged.
                List2<KernelDistributedLoad> notCompiledNewDistributedLoads =
                        new SmartList<KernelDistributedLoad>();

                // Built first so that the segment loop below can find each end by comparing
                // getOriginal() with the segment's points.
                for (Point enabledPoint : enabledPoints) {
                    producedPoints.add(new KernelPoint(enabledPoint));
                }

                // May be null, and every use below checks for that.
                Envelope<Point, Segment> rawSlopeEnvelope =
                        new EnvelopeGenerator(project).getSlopeEnvelope(stage);

                for (CompiledDistributedLoad enabledDistributedLoad : enabledDistributedLoads) {
                    // Each load end ends up in one of three places: it matches an envelope vertex,
                    // it matches a produced point already in the list, or it becomes a new
                    // produced point. The cast to Object makes the call resolve to equals(Object)
                    // rather than any narrower overload.
                    boolean pointExists = false;

                    // P1
                    pointSearch:
                    if (rawSlopeEnvelope != null) {
                        Sequence<Point> envelopeVertices = rawSlopeEnvelope.getEnvelopeVertices();
                        if (envelopeVertices != null) {
                            for (Point envelopePoint : envelopeVertices) {
                                if (((Object) envelopePoint).equals(enabledDistributedLoad.getPoint1())) {
                                    pointExists = true;
                                    break pointSearch;
                                }
                            }
                        }
                    }
                    if (!pointExists) {
                        // Runs only when no envelope vertex matched. Ends shared by several loads
                        // are added once, because a later load finds the point the earlier one
                        // added.
                        for (KernelPoint newPoint : producedPoints) {
                            if (newPoint.equals(enabledDistributedLoad.getPoint1())) {
                                pointExists = true;
                                break;
                            }
                        }
                        if (!pointExists) {
                            producedPoints.add(new KernelPoint(enabledDistributedLoad.getPoint1()));
                        }
                    }

                    // P2
                    pointExists = false;
                    // Same search for the second end; pointExists was reset above so the result
                    // for the first end does not carry over. The label lets break leave the whole
                    // if block, skipping the remaining vertices.
                    pointSearch:
                    if (rawSlopeEnvelope != null) {
                        Sequence<Point> envelopeVertices = rawSlopeEnvelope.getEnvelopeVertices();
                        if (envelopeVertices != null) {
                            for (Point envelopePoint : envelopeVertices) {
                                if (((Object) envelopePoint).equals(enabledDistributedLoad.getPoint2())) {
                                    pointExists = true;
                                    break pointSearch;
                                }
                            }
                        }
                    }
                    if (!pointExists) {
                        for (KernelPoint newPoint : producedPoints) {
                            if (newPoint.equals(enabledDistributedLoad.getPoint2())) {
                                pointExists = true;
                                break;
                            }
                        }
                        if (!pointExists) {
                            producedPoints.add(new KernelPoint(enabledDistributedLoad.getPoint2()));
                        }
                    }
                }

                // Both ends are found by identity of original. Of the produced points with no
                // original, only those within 1E-3 of the segment become split points.
                for (Segment enabledSegment : enabledSegments) {
                    KernelPoint newPoint1 = null;
                    for (KernelPoint newPoint : producedPoints) {
                        if (newPoint.getOriginal() == enabledSegment.getPoint1()) {
                            newPoint1 = newPoint;
                            break;
                        }
                    }
                    KernelPoint newPoint2 = null;
                    for (KernelPoint newPoint : producedPoints) {
                        if (newPoint.getOriginal() == enabledSegment.getPoint2()) {
                            newPoint2 = newPoint;
                            break;
                        }
                    }
                    List2<KernelPoint> nearNewPoints = new SmartList<>();
                    for (KernelPoint newPoint : producedPoints) {
                        if (newPoint.getOriginal() == null) {
                            if (Line2D.ptSegDist(
                                    newPoint1.getPoint().getX(), newPoint1.getPoint().getY(),
                                    newPoint2.getPoint().getX(), newPoint2.getPoint().getY(),
                                    newPoint.getPoint().getX(), newPoint.getPoint().getY()) <= 1E-3) {
                                nearNewPoints.add(newPoint);
                            }
                        }
                    }
                    // Split points and the two ends are ordered with the same comparator, so the
                    // array runs from the lower end through the split points to the higher end.
                    // For example, (0,0)-(10,0) with load ends at (3,0) and (7,0) gives
                    // sub-segments 0-3, 3-7 and 7-10, each keeping enabledSegment as original.
                    Collections.sort(nearNewPoints, POINT_COORDINATE_COMPARATOR);
                    List2<KernelPoint> extremityNewPoints = new SmartList<>();
                    extremityNewPoints.add(newPoint1);
                    extremityNewPoints.add(newPoint2);
                    Collections.sort(extremityNewPoints, POINT_COORDINATE_COMPARATOR);
                    // Sized for the split points plus both ends, so n split points yield n + 1
                    // consecutive sub-segments.
                    KernelPoint[] compiledNewPoints =
                            new KernelPoint[nearNewPoints.size() + 2];
                    compiledNewPoints[0] = extremityNewPoints.getFirst();
                    for (int i = 0; i < nearNewPoints.size(); i++) {
                        compiledNewPoints[i + 1] = nearNewPoints.get(i);
                    }
                    compiledNewPoints[compiledNewPoints.length - 1] = extremityNewPoints.get(1);
                    for (int i = 1; i < compiledNewPoints.length; i++) {
                        producedSegments.add(new KernelSegment(compiledNewPoints[i - 1],
                                compiledNewPoints[i], enabledSegment));
                    }
                }
                // reversed becomes true only when both ends have a location along the envelope
                // (neither is NaN) and the first end lies further along than the second. In that
                // case newPoint1 starts at the load's second point.
                for (CompiledDistributedLoad enabledDistributedLoad : enabledDistributedLoads) {
                    boolean reversed = false;
                    if (rawSlopeEnvelope != null) {
                        double abs1 = rawSlopeEnvelope.getAbsoluteLocationOfPointInEnvelope(
                                enabledDistributedLoad.getPoint1());
                        if (!Double.isNaN(abs1)) {
                            double abs2 = rawSlopeEnvelope.getAbsoluteLocationOfPointInEnvelope(
                                    enabledDistributedLoad.getPoint2());
                            if (!Double.isNaN(abs2)) {
                                if (abs1 > abs2) {
                                    reversed = true;
                                }
                            }
                        }
                    }

                    // These searches use the same equals as the point-adding loop, so they should
                    // find the produced points that loop matched or created.
                    KernelPoint newPoint1 = null;
                    for (KernelPoint newPoint : producedPoints) {
                        if (newPoint.equals(reversed ? enabledDistributedLoad.getPoint2()
                                : enabledDistributedLoad.getPoint1())) {
                            newPoint1 = newPoint;
                            break;
                        }
                    }
                    KernelPoint newPoint2 = null;
                    for (KernelPoint newPoint : producedPoints) {
                        if (newPoint.equals(reversed ? enabledDistributedLoad.getPoint1()
                                : enabledDistributedLoad.getPoint2())) {
                            newPoint2 = newPoint;
                            break;
                        }
                    }
                    // The ends are then ordered by x. The swap also flips reversed, so q1 and q2
                    // stay tied to the points they belong to.
                    if (newPoint1.getPoint().getX() > newPoint2.getPoint().getX()) {
                        KernelPoint temp = newPoint2;
                        newPoint2 = newPoint1;
                        newPoint1 = temp;
                        reversed = !reversed;
                    }
                    // Every other produced point within 1E-3 of the straight line between the two
                    // ends becomes a break point of the load, whatever segment it belongs to.
                    Line2D virtualLine = new Line2D.Double(newPoint1.getPoint().getX(),
                            newPoint1.getPoint().getY(), newPoint2.getPoint().getX(),
                            newPoint2.getPoint().getY());
                    List2<KernelPoint> intermediateNewPoints = new SmartList<>();
                    for (KernelPoint newPoint : producedPoints) {
                        if ((newPoint != newPoint1) && (newPoint != newPoint2)) {
                            if (virtualLine.ptSegDist(newPoint.getPoint().getX(),
                                    newPoint.getPoint().getY()) < 1E-3) {
                                intermediateNewPoints.add(newPoint);
                            }
                        }
                    }
                    // Sorted with a DistanceComparator anchored at newPoint1, so the piece chain
                    // starts at newPoint1.
                    Collections.sort(intermediateNewPoints,
                            new DistanceComparator(newPoint1));
                    KernelPoint[] compiledNewPoints =
                            new KernelPoint[intermediateNewPoints.size() + 2];
                    // The chain runs newPoint1, the break points, then newPoint2; the pieces are
                    // its consecutive pairs.
                    compiledNewPoints[0] = newPoint1;
                    for (int i = 0; i < intermediateNewPoints.size(); i++) {
                        compiledNewPoints[i + 1] = intermediateNewPoints.get(i);
                    }
                    compiledNewPoints[compiledNewPoints.length - 1] = newPoint2;

                    // q1 is the intensity at newPoint1. When reversed, newPoint1 is the load's
                    // second point, so Q2 is used both for the studied parameter and for the plain
                    // value. A studied value from the situation applies only to
                    // RealDistributedLoad instances.
                    double q1;
                    if ((enabledDistributedLoad instanceof RealDistributedLoad)
                            && (situation != null)
                            && situation.isParameterCurrentlyStudied(
                                    (RealDistributedLoad) enabledDistributedLoad, reversed
                                    ? ParameterDescriptor.DISTRIBUTED_LOAD_Q2
                                    : ParameterDescriptor.DISTRIBUTED_LOAD_Q1)) {
                        q1 = situation.getStudiedParameterCurrentValue(
                                (RealDistributedLoad) enabledDistributedLoad,
                                reversed ? ParameterDescriptor.DISTRIBUTED_LOAD_Q2
                                : ParameterDescriptor.DISTRIBUTED_LOAD_Q1);
                    } else {
                        q1 = reversed ? enabledDistributedLoad.getQ2()
                                : enabledDistributedLoad.getQ1();
                    }
                    // The stage multiplier is looked up with the same group-or-own signature used
                    // for enabling, and applied after any studied value has been chosen.
                    if (stage.isQMultiplicatorEnabled()) {
                        q1 = q1 * stage.getQMultiplicatorForLoad(
                                enabledDistributedLoad.getGroup() == null
                                ? enabledDistributedLoad.getSignature()
                                : enabledDistributedLoad.getGroup().getSignature());
                    }
                    // Mirror of q1 for newPoint2: Q2 normally, Q1 when reversed.
                    double q2;
                    if ((enabledDistributedLoad instanceof RealDistributedLoad)
                            && (situation != null)
                            && situation.isParameterCurrentlyStudied(
                                    (RealDistributedLoad) enabledDistributedLoad, reversed
                                    ? ParameterDescriptor.DISTRIBUTED_LOAD_Q1
                                    : ParameterDescriptor.DISTRIBUTED_LOAD_Q2)) {
                        q2 = situation.getStudiedParameterCurrentValue(
                                (RealDistributedLoad) enabledDistributedLoad,
                                reversed ? ParameterDescriptor.DISTRIBUTED_LOAD_Q1
                                : ParameterDescriptor.DISTRIBUTED_LOAD_Q2);
                    } else {
                        q2 = reversed ? enabledDistributedLoad.getQ1()
                                : enabledDistributedLoad.getQ2();
                    }
                    if (stage.isQMultiplicatorEnabled()) {
                        q2 = q2 * stage.getQMultiplicatorForLoad(
                                enabledDistributedLoad.getGroup() == null
                                ? enabledDistributedLoad.getSignature()
                                : enabledDistributedLoad.getGroup().getSignature());
                    }
                    // Only yield design uses the load's own angle; every other method, and
                    // compilation without a situation, uses 90.
                    double angle = 90;
                    if ((situation != null) && situation.getCalculationMethod().isYieldDesign()) {
                        angle = enabledDistributedLoad.getAngle();
                    }

                    // Each break point's intensity is interpolated linearly by its straight
                    // distance from newPoint1. For example, with q1 = 10, q2 = 30, a length of 10
                    // and a piece from distance 3 to 7, factor1 = 0.3 gives 16 and factor2 = 0.7
                    // gives 24.
                    double totalLength =
                            Point2D.distance(newPoint1.getPoint().getX(), newPoint1.getPoint().getY(),
                                    newPoint2.getPoint().getX(), newPoint2.getPoint().getY());
                    for (int i = 0; i < compiledNewPoints.length - 1; i++) {
                        double distance1 = Point2D.distance(newPoint1.getPoint().getX(),
                                newPoint1.getPoint().getY(), compiledNewPoints[i].getPoint().getX(),
                                compiledNewPoints[i].getPoint().getY());
                        double distance2 = Point2D.distance(newPoint1.getPoint().getX(),
                                newPoint1.getPoint().getY(),
                                compiledNewPoints[i + 1].getPoint().getX(),
                                compiledNewPoints[i + 1].getPoint().getY());
                        double factor1 = distance1 / totalLength;
                        double factor2 = distance2 / totalLength;
                        double tempQ1 = (1 - factor1) * q1 + factor1 * q2;
                        double tempQ2 = (1 - factor2) * q1 + factor2 * q2;
                        KernelSegment segment = null;
                        // A piece is matched to a sub-segment with the same two points in either
                        // orientation; there is no break, so if several match, the last one is
                        // kept.
                        for (KernelSegment newSegment : producedSegments) {
                            if (((newSegment.getPoint1() == compiledNewPoints[i])
                                    && (newSegment.getPoint2() == compiledNewPoints[i + 1]))
                                    || ((newSegment.getPoint1() == compiledNewPoints[i + 1])
                                    && (newSegment.getPoint2() == compiledNewPoints[i]))) {
                                segment = newSegment;
                            }
                        }
                        // The piece keeps the chain's orientation and the matched segment, so the
                        // per-segment sum below may combine pieces whose point1 sides differ.
                        if (segment != null) {
                            notCompiledNewDistributedLoads.add(new KernelDistributedLoad(
                                    compiledNewPoints[i], tempQ1, compiledNewPoints[i + 1], tempQ2,
                                    angle, segment));
                        } else {
                            // A piece with no sub-segment along it is dropped, and a warning gives
                            // its interpolated intensities in the project's pressure unit, its two
                            // end coordinates and the load's name.
                            messages.add(new Message(
                                    Resource.getLabel(
                                            "chargement_incorrect", new String[]{
                                            "%q1", Tools.formatValue(tempQ1,
                                                    GUIFactory.DECIMAL_FORMATTER_000),
                                            "%q2", Tools.formatValue(tempQ2,
                                                    GUIFactory.DECIMAL_FORMATTER_000),
                                            "%u", project.getUnitSystem().getPressureUnitString(),
                                            "%x1", Tools.formatValue(compiledNewPoints[i].getX(),
                                                    GUIFactory.DECIMAL_FORMATTER_000),
                                            "%y1", Tools.formatValue(compiledNewPoints[i].getY(),
                                                    GUIFactory.DECIMAL_FORMATTER_000),
                                            "%x2", Tools.formatValue(compiledNewPoints[i + 1].getX(),
                                                    GUIFactory.DECIMAL_FORMATTER_000),
                                            "%y2", Tools.formatValue(compiledNewPoints[i + 1].getY(),
                                                    GUIFactory.DECIMAL_FORMATTER_000),
                                            "%c", enabledDistributedLoad.getName()}),
                                    ControlGravity.WARNING));
                        }
                    }
                }
                producedDistributedLoads = new SmartList<KernelDistributedLoad>();

                // In yield design the pieces are kept as they are, so overlapping loads on one
                // sub-segment stay separate entries.
                if ((situation != null) && situation.getCalculationMethod().isYieldDesign()) {
                    producedDistributedLoads.addAll(notCompiledNewDistributedLoads);
                } else {
                    // Otherwise the pieces are grouped by sub-segment and their q1 and q2 are
                    // summed, with points and angle taken from the first piece in the group. For
                    // example, pieces 5/5 and 2/4 on one segment give 7/9. The output order
                    // follows HashMap key iteration, not segment order.
                    Map<KernelSegment, List2<KernelDistributedLoad>> sortedLoads =
                            new HashMap<>();
                    for (KernelDistributedLoad load : notCompiledNewDistributedLoads) {
                        if (sortedLoads.containsKey(load.getSegment())) {
                            sortedLoads.get(load.getSegment()).add(load);
                        } else {
                            List2<KernelDistributedLoad> list = new SmartList<>();
                            list.add(load);
                            sortedLoads.put(load.getSegment(), list);
                        }
                    }
                    for (KernelSegment segment : sortedLoads.keySet()) {
                        List2<KernelDistributedLoad> list = sortedLoads.get(segment);
                        double q1 = 0;
                        double q2 = 0;
                        for (KernelDistributedLoad load : list) {
                            q1 += load.getQ1();
                            q2 += load.getQ2();
                        }
                        producedDistributedLoads.add(new KernelDistributedLoad(
                                list.getFirst().getPoint1(), q1, list.getFirst()
                                .getPoint2(), q2, list.getFirst().getAngle(), segment));
                    }
                }

                // Linear loads follow the same studied-value and multiplier rules as distributed
                // loads, but are not split or tied to segments. A load whose final q is exactly 0,
                // for instance one scaled by a multiplier of 0, is dropped.
                producedLinearLoads = new SmartList<KernelLinearLoad>();
                for (CompiledLinearLoad enabledLinearLoad : enabledLinearLoads) {
                    double q;
                    if ((enabledLinearLoad instanceof RealLinearLoad)
                            && (situation != null)
                            && situation.isParameterCurrentlyStudied(
                                    (RealLinearLoad) enabledLinearLoad,
                                    ParameterDescriptor.LINEAR_LOAD_Q)) {
                        q = situation.getStudiedParameterCurrentValue(
                                (RealLinearLoad) enabledLinearLoad,
                                ParameterDescriptor.LINEAR_LOAD_Q);
                    } else {
                        q = enabledLinearLoad.getQ();
                    }
                    if (stage.isQMultiplicatorEnabled()) {
                        q = q * stage.getQMultiplicatorForLoad(
                                enabledLinearLoad.getGroup() == null
                                ? enabledLinearLoad.getSignature()
                                : enabledLinearLoad.getGroup().getSignature());
                    }
                    if (q != 0) {
                        producedLinearLoads.add(new KernelLinearLoad(
                                enabledLinearLoad.getPoint(), q, enabledLinearLoad.getAngle(),
                                enabledLinearLoad.getSpreadBaseWidth(),
                                enabledLinearLoad.getSpreadAngle()));
                    }
                }
                // Moments take a studied value when there is one, but no stage multiplier is
                // applied; a moment whose m is exactly 0 is dropped.
                producedMoments = new SmartList<KernelMoment>();
                for (CompiledMoment enabledMoment : enabledMoments) {
                    double m;
                    if ((enabledMoment instanceof RealMoment) && (situation != null)
                            && situation.isParameterCurrentlyStudied(
                            (RealMoment) enabledMoment, ParameterDescriptor.MOMENT_M)) {
                        m = situation.getStudiedParameterCurrentValue(
                                (RealMoment) enabledMoment, ParameterDescriptor.MOMENT_M);
                    } else {
                        m = enabledMoment.getM();
                    }
                    if (m != 0) {
                        producedMoments.add(new KernelMoment(enabledMoment.getPoint(), m));
                    }
                }

                // For each envelope edge, this walks from the edge's inputting vertex to its
                // outputting vertex through the sub-segments whose original is that edge, taking
                // either orientation. It skips the sub-segment just added so the walk never steps
                // straight back. For example, edge A-B split at C adds A-C, moves to C, adds C-B
                // and stops at B.
                List2<KernelSegment> newSlope;
                if (rawSlopeEnvelope != null) {
                    newSlope = new SmartList<>();
                    KernelEnvelope tempProducedSlopeEnvelope;
                    try {
                        Sequence<Segment> rawSlope = rawSlopeEnvelope.getEnvelopeEdges();
                        for (int i = 0; i < rawSlope.size(); i++) {
                            Point inputPoint = rawSlopeEnvelope.getInputtingVertexForEdgeAt(i);
                            Point outputPoint = rawSlopeEnvelope.getOutputtingVertexForEdgeAt(i);
                            Point2D currentPoint = inputPoint == null ? null : inputPoint.getLocation();
                            while (!((Object) outputPoint).equals(currentPoint)) {
                                boolean found = false;
                                for (KernelSegment segment : producedSegments) {
                                    if ((segment.getOriginal() == rawSlope.get(i))
                                            && segment.getPoint1().equals(currentPoint)
                                            && (segment != newSlope.getLast())) {
                                        newSlope.add(segment);
                                        currentPoint = segment.getPoint2().getPoint();
                                        found = true;
                                        break;
                                    }
                                    if ((segment.getOriginal() == rawSlope.get(i))
                                            && segment.getPoint2().equals(currentPoint)
                                            && (segment != newSlope.getLast())) {
                                        newSlope.add(segment);
                                        currentPoint = segment.getPoint1().getPoint();
                                        found = true;
                                        break;
                                    }
                                }
                                // If no sub-segment continues the walk, the exception thrown here
                                // is caught below, which leaves the envelope and newSlope null
                                // instead of failing the compilation.
                                if (!found) {
                                    Common.getLogger().warn(
                                            "KernelCompilator aborted envelope loop");
                                    throw new IllegalStateException();
                                }
                            }
                        }
                        // The KernelEnvelope is built from the chain in walk order, so index i of
                        // newSlope matches edge i of the produced envelope. The vertical-shift
                        // step below relies on that match.
                        tempProducedSlopeEnvelope =
                                new KernelEnvelope(project, newSlope.cloneSequence());
                    } catch (Exception e) {
                        newSlope = null;
                        tempProducedSlopeEnvelope = null;
                    }
                    producedSlopeEnvelope = tempProducedSlopeEnvelope;
                } else {
                    newSlope = null;
                    producedSlopeEnvelope = null;
                }
                // Because && binds tighter than ||, this reads: no situation, or (not yield design
                // and not the ultra manual circular surface). The interval points are built only
                // in the other cases, and only when an envelope exists.
                if ((situation == null) || (!situation.getCalculationMethod().isYieldDesign())
                        && (situation.getFailureSurfaceType()
                        != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE)) {
                    producedLeftInputIntervalPoint = null;
                    producedRightInputIntervalPoint = null;
                    producedLeftOutputIntervalPoint = null;
                    producedRightOutputIntervalPoint = null;
                } else if (producedSlopeEnvelope != null) {
                    // Left interval points are placed relative to the inputting edge at their
                    // point. Right ones, which exist only for HISTORICAL intervals, are placed
                    // relative to the outputting edge.
                    producedLeftInputIntervalPoint = new KernelRelativePoint(
                            producedSlopeEnvelope.getInputtingEdgeAtPoint(situation
                            .getLeftInputIntervalPoint()), situation
                            .getLeftInputIntervalPoint());
                    if (situation.getInputIntervalType() == IntervalType.HISTORICAL) {
                        producedRightInputIntervalPoint = new KernelRelativePoint(
                                producedSlopeEnvelope.getOutputtingEdgeAtPoint(situation
                                .getRightInputIntervalPoint()), situation
                                .getRightInputIntervalPoint());
                    } else {
                        producedRightInputIntervalPoint = null;
                    }
                    producedLeftOutputIntervalPoint = new KernelRelativePoint(
                            producedSlopeEnvelope.getInputtingEdgeAtPoint(situation
                            .getLeftOutputIntervalPoint()), situation
                            .getLeftOutputIntervalPoint());
                    if (situation.getOutputIntervalType() == IntervalType.HISTORICAL) {
                        producedRightOutputIntervalPoint = new KernelRelativePoint(
                                producedSlopeEnvelope.getOutputtingEdgeAtPoint(situation
                                .getRightOutputIntervalPoint()), situation
                                .getRightOutputIntervalPoint());
                    } else {
                        producedRightOutputIntervalPoint = null;
                    }
                } else {
                    producedLeftInputIntervalPoint = null;
                    producedRightInputIntervalPoint = null;
                    producedLeftOutputIntervalPoint = null;
                    producedRightOutputIntervalPoint = null;
                }

                // A groundwater point is tied to the first produced point equal to it. Failing
                // that, it is tied to the first sub-segment it lies on within 1E-4. Otherwise it
                // is kept free. Bottom, external and earth-pressure points below follow the same
                // three-way rule.
                producedGroundwaterPoints = new SmartList<KernelGroundwaterPoint>();
                for (GroundwaterPoint groundwaterPoint : stage.getGroundwaterPoints()) {
                    KernelPoint overflownPoint = null;
                    for (KernelPoint point : producedPoints) {
                        if (PointUtils.equals(point.getPoint(), groundwaterPoint)) {
                            overflownPoint = point;
                            break;
                        }
                    }
                    KernelSegment overflownSegment = null;
                    if (overflownPoint == null) {
                        groundwaterSegmentSearch:
                        for (KernelSegment segment : producedSegments) {
                            if (SegmentUtils.isPointOnSegment(
                                    groundwaterPoint, new Line2D.Double(segment.getPoint1()
                                    .getPoint(), segment.getPoint2().getPoint()), 1E-4)) {
                                overflownSegment = segment;
                                break groundwaterSegmentSearch;
                            }
                        }
                    }
                    if (overflownPoint != null) {
                        producedGroundwaterPoints.add(new KernelGroundwaterPoint(
                                groundwaterPoint, overflownPoint));
                    } else if (overflownSegment != null) {
                        producedGroundwaterPoints.add(new KernelGroundwaterPoint(
                                groundwaterPoint, overflownSegment));
                    } else {
                        producedGroundwaterPoints
                                .add(new KernelGroundwaterPoint(groundwaterPoint));
                    }
                }
                // Bottom points are attached against the same produced points and segments, before
                // any shift moves them.
                producedGroundwaterBottomPoints = new SmartList<KernelGroundwaterBottomPoint>();
                for (GroundwaterBottomPoint groundwaterBottomPoint : stage
                        .getGroundwaterBottomPoints()) {
                    KernelPoint overflownPoint = null;
                    for (KernelPoint point : producedPoints) {
                        if (PointUtils.equals(point.getPoint(), groundwaterBottomPoint)) {
                            overflownPoint = point;
                            break;
                        }
                    }
                    KernelSegment overflownSegment = null;
                    if (overflownPoint == null) {
                        groundwaterBottomSegmentSearch:
                        for (KernelSegment segment : producedSegments) {
                            if (SegmentUtils.isPointOnSegment(
                                    groundwaterBottomPoint, new Line2D.Double(segment
                                    .getPoint1().getPoint(), segment.getPoint2().getPoint()),
                                    1E-4)) {
                                overflownSegment = segment;
                                break groundwaterBottomSegmentSearch;
                            }
                        }
                    }
                    if (overflownPoint != null) {
                        producedGroundwaterBottomPoints.add(new KernelGroundwaterBottomPoint(
                                groundwaterBottomPoint, overflownPoint));
                    } else if (overflownSegment != null) {
                        producedGroundwaterBottomPoints.add(new KernelGroundwaterBottomPoint(
                                groundwaterBottomPoint, overflownSegment));
                    } else {
                        producedGroundwaterBottomPoints.add(new KernelGroundwaterBottomPoint(
                                groundwaterBottomPoint));
                    }
                }
                // External groundwater points use the same 1E-4 tolerance as the other point
                // kinds.
                producedExternalGroundwaterPoints =
                        new SmartList<KernelExternalGroundwaterPoint>();
                for (ExternalGroundwaterPoint externalGroundwaterPoint : stage
                        .getExternalGroundwaterPoints()) {
                    KernelPoint overflownPoint = null;
                    for (KernelPoint point : producedPoints) {
                        if (PointUtils.equals(point.getPoint(), externalGroundwaterPoint)) {
                            overflownPoint = point;
                            break;
                        }
                    }
                    KernelSegment overflownSegment = null;
                    if (overflownPoint == null) {
                        externalGroundwaterSegmentSearch:
                        for (KernelSegment segment : producedSegments) {
                            if (SegmentUtils.isPointOnSegment(
                                    externalGroundwaterPoint, new Line2D.Double(segment
                                    .getPoint1().getPoint(), segment.getPoint2().getPoint()),
                                    1E-4)) {
                                overflownSegment = segment;
                                break externalGroundwaterSegmentSearch;
                            }
                        }
                    }
                    if (overflownPoint != null) {
                        producedExternalGroundwaterPoints.add(new KernelExternalGroundwaterPoint(
                                externalGroundwaterPoint, overflownPoint));
                    } else if (overflownSegment != null) {
                        producedExternalGroundwaterPoints.add(new KernelExternalGroundwaterPoint(
                                externalGroundwaterPoint, overflownSegment));
                    } else {
                        producedExternalGroundwaterPoints.add(new KernelExternalGroundwaterPoint(
                                externalGroundwaterPoint));
                    }
                }

                producedEarthPressureRangePoints = new SmartList<KernelEarthPressureRangePoint>();
                // Earth-pressure range points come from the situation, so compiling a stage alone
                // leaves this list empty.
                if (situation != null) {
                    for (EarthPressureRangePoint earthPressureRangePoint : situation
                            .getEarthPressureRangePoints()) {
                        KernelPoint overflownPoint = null;
                        for (KernelPoint point : producedPoints) {
                            if (PointUtils.equals(point.getPoint(), earthPressureRangePoint)) {
                                overflownPoint = point;
                                break;
                            }
                        }
                        KernelSegment overflownSegment = null;
                        if (overflownPoint == null) {
                            earthPressureRangeSegmentSearch:
                            for (KernelSegment segment : producedSegments) {
                                if (SegmentUtils.isPointOnSegment(
                                        earthPressureRangePoint, new Line2D.Double(segment
                                        .getPoint1().getPoint(), segment.getPoint2().getPoint()),
                                        1E-4)) {
                                    overflownSegment = segment;
                                    break earthPressureRangeSegmentSearch;
                                }
                            }
                        }
                        if (overflownPoint != null) {
                            producedEarthPressureRangePoints.add(new KernelEarthPressureRangePoint(
                                    earthPressureRangePoint, overflownPoint));
                        } else if (overflownSegment != null) {
                            producedEarthPressureRangePoints.add(new KernelEarthPressureRangePoint(
                                    earthPressureRangePoint, overflownSegment));
                        } else {
                            producedEarthPressureRangePoints.add(new KernelEarthPressureRangePoint(
                                    earthPressureRangePoint));
                        }
                    }
                }

                // When the project asks for inclined vertical slopes, each run of exactly vertical
                // sub-segments in the chain is leaned. The run starts at a segment whose envelope
                // edge rises from input to output vertex; later members only need to be vertical.
                // The outputting vertex of the k-th segment in the run moves right by 0.02 times
                // k. For example, two stacked vertical segments move their top vertices by 0.02
                // and 0.04.
                if ((newSlope != null) && project.isVerticalSlopeInclinated()) {
                    boolean saidAnything = false;
                    for (int i = 0; i < newSlope.size(); i++) {
                        KernelSegment segment = newSlope.get(i);
                        if (segment.getPoint1().getPoint().getX() == segment.getPoint2().getPoint()
                                .getX()) {
                            if (producedSlopeEnvelope.getInputtingVertexForEdgeAt(i).getY()
                                    < producedSlopeEnvelope.getOutputtingVertexForEdgeAt(i).getY()) {
                                int segCount = 1;
                                for (int j = i + 1; j < newSlope.size(); j++) {
                                    KernelSegment nextSegment = newSlope.get(j);
                                    if (nextSegment.getPoint1().getPoint().getX() == nextSegment
                                            .getPoint2().getPoint().getX()) {
                                        segCount += 1;
                                    } else {
                                        break;
                                    }
                                }
                                for (int j = i; j < i + segCount; j++) {
                                    KernelPoint point =
                                            producedSlopeEnvelope.getOutputtingVertexForEdgeAt(j);
                                    double offset = (j - i + 1) * 0.02;
                                    // The header warning is added once for the whole loop, before
                                    // the first per-point line, and a closing warning is added
                                    // after the loop when anything moved.
                                    if (!saidAnything) {
                                        messages.add(new Message(Resource
                                                .getLabel("au_moins_un_point_est_deplace"),
                                                ControlGravity.WARNING));
                                        saidAnything = true;
                                    }
                                    messages.add(new Message("\u2022 "
                                            + Resource.getLabel("le_point_est_deplace", new String[]{
                                            "%p", point.getOriginal() != null ? point
                                            .getOriginal().getName() : "",
                                            "%x1", formatCoordinate(point.getPoint().getX()),
                                            "%y1", formatCoordinate(point.getPoint().getY()),
                                            "%x2", formatCoordinate(point.getPoint().getX()
                                            + offset),
                                            "%y2", formatCoordinate(point.getPoint().getY())}),
                                            ControlGravity.WARNING));
                                    // The move is made through setLocation on the Point2D returned
                                    // by getPoint(), after the message has been built from the old
                                    // coordinates.
                                    point.getPoint().setLocation(point.getPoint().getX() + offset,
                                            point.getPoint().getY());
                                }
                                // Advances past the run just handled, so the loop's own increment
                                // resumes at the first segment after it.
                                i = i + segCount - 1;
                            }
                        }
                    }
                    if (saidAnything) {
                        messages.add(new Message(Resource.getLabel("au_moins_un_point_est_deplace2"),
                                ControlGravity.WARNING));
                    }
                }

                // Within each groundwater list, any point whose x is less than its predecessor's
                // is moved to the predecessor's x, keeping its own y. For example, x values 0, 5,
                // 3 move the third point to x = 5. One flag serves all three lists, so the header
                // and closing warnings appear at most once.
                boolean saidAnythingElse = false;
                for (int i = 1; i < producedGroundwaterPoints.size(); i++) {
                    if (producedGroundwaterPoints.get(i - 1).getX() > producedGroundwaterPoints
                            .get(i).getX()) {
                        if (!saidAnythingElse) {
                            messages.add(new Message(
                                    Resource.getLabel("au_moins_un_point_de_nappe_est_deplace"),
                                    ControlGravity.WARNING));
                            saidAnythingElse = true;
                        }
                        producedGroundwaterPoints.get(i).setNewLocation(
                                new Point2D.Double(producedGroundwaterPoints.get(i - 1).getX(),
                                        producedGroundwaterPoints.get(i).getY()));
                        messages.add(new Message("\u2022 "
                                + Resource.getLabel("le_point_de_nappe_est_deplace", new String[]{"%x1",
                                formatCoordinate(producedGroundwaterPoints.get(i).getOriginal()
                                .getX()), "%y1", formatCoordinate(producedGroundwaterPoints
                                        .get(i).getOriginal().getY()), "%x2", formatCoordinate(
                                        producedGroundwaterPoints.get(i).getX()), "%y2",
                                formatCoordinate(producedGroundwaterPoints.get(i).getY())}),
                                ControlGravity.WARNING));
                    }
                }
                // Same left-to-right rule for bottom points, comparing neighbours in list order.
                for (int i = 1; i < producedGroundwaterBottomPoints.size(); i++) {
                    if (producedGroundwaterBottomPoints.get(i - 1).getX() > producedGroundwaterBottomPoints
                            .get(i).getX()) {
                        if (!saidAnythingElse) {
                            messages.add(new Message(
                                    Resource.getLabel("au_moins_un_point_de_nappe_est_deplace"),
                                    ControlGravity.WARNING));
                            saidAnythingElse = true;
                        }
                        producedGroundwaterBottomPoints.get(i).setNewLocation(
                                new Point2D.Double(producedGroundwaterBottomPoints.get(i - 1)
                                .getX(), producedGroundwaterBottomPoints.get(i).getY()));
                        messages.add(new Message("\u2022 "
                                + Resource.getLabel("le_point_de_fond_de_nappe_est_deplace", new String[]{"%x1",
                                formatCoordinate(producedGroundwaterBottomPoints.get(i).getOriginal()
                                .getX()), "%y1", formatCoordinate(producedGroundwaterBottomPoints
                                        .get(i).getOriginal().getY()), "%x2", formatCoordinate(
                                        producedGroundwaterBottomPoints.get(i).getX()), "%y2",
                                formatCoordinate(producedGroundwaterBottomPoints.get(i).getY())}),
                                ControlGravity.WARNING));
                    }
                }
                // Same rule for external groundwater points, again reporting the original and the
                // new coordinates.
                for (int i = 1; i < producedExternalGroundwaterPoints.size(); i++) {
                    if (producedExternalGroundwaterPoints.get(i - 1).getX() > producedExternalGroundwaterPoints
                            .get(i).getX()) {
                        if (!saidAnythingElse) {
                            messages.add(new Message(
                                    Resource.getLabel("au_moins_un_point_de_nappe_est_deplace"),
                                    ControlGravity.WARNING));
                            saidAnythingElse = true;
                        }
                        producedExternalGroundwaterPoints.get(i).setNewLocation(
                                new Point2D.Double(producedExternalGroundwaterPoints.get(i - 1)
                                .getX(), producedExternalGroundwaterPoints.get(i).getY()));
                        messages.add(new Message("\u2022 "
                                + Resource.getLabel("le_point_de_nappe_exterieure_est_deplace", new String[]{"%x1",
                                formatCoordinate(producedExternalGroundwaterPoints.get(i)
                                .getOriginal().getX()), "%y1", formatCoordinate(
                                        producedExternalGroundwaterPoints.get(i).getOriginal().getY()),
                                "%x2", formatCoordinate(producedExternalGroundwaterPoints.get(i)
                                .getX()), "%y2", formatCoordinate(producedExternalGroundwaterPoints.get(
                                        i).getY())}),
                                ControlGravity.WARNING));
                    }
                }
                if (saidAnythingElse) {
                    messages.add(new Message(
                            Resource.getLabel("au_moins_un_point_de_nappe_est_deplace2"),
                            ControlGravity.WARNING));
                }

            }
        } finally {
            // Runs even when the constructor throws, and logs only compilations that took 5 ms or
            // more.
            long totalTime = System.currentTimeMillis() - interval;
            if (totalTime >= 5) {
                Common.getLogger().info(
                        "KernelCompilator: " + totalTime + " ms");
            }
        }
    }

    public Project getProject() {
        return project;
    }

    /**
     * Each list getter returns the list's cloneSequence(), typed as its generic interface.
     */
    public Sequence<? extends GenericPoint> getProducedPoints() {
        return producedPoints.cloneSequence();
    }

    public Sequence<? extends GenericSegment<? extends GenericPoint>> getProducedSegments() {
        return producedSegments.cloneSequence();
    }

    public Sequence<? extends GenericDistributedLoad> getProducedDistributedLoads() {
        return producedDistributedLoads.cloneSequence();
    }

    public Sequence<? extends GenericLinearLoad> getProducedLinearLoads() {
        return producedLinearLoads.cloneSequence();
    }

    public Sequence<? extends GenericMoment> getProducedMoments() {
        return producedMoments.cloneSequence();
    }

    /**
     * Both casts are unchecked; the result is null whenever no envelope was produced.
     */
    @SuppressWarnings("unchecked")
    public <P extends GenericPoint> GenericEnvelope<P, ? extends GenericSegment<P>> getProducedSlopeEnvelope() {
        return (GenericEnvelope<P, ? extends GenericSegment<P>>) (GenericEnvelope<?, ?>) producedSlopeEnvelope;
    }

    /**
     * This getter and the next three return null in the cases described at the field declarations.
     */
    public GenericRelativePoint getProducedLeftInputIntervalPoint() {
        return producedLeftInputIntervalPoint;
    }

    public GenericRelativePoint getProducedRightInputIntervalPoint() {
        return producedRightInputIntervalPoint;
    }

    public GenericRelativePoint getProducedLeftOutputIntervalPoint() {
        return producedLeftOutputIntervalPoint;
    }

    public GenericRelativePoint getProducedRightOutputIntervalPoint() {
        return producedRightOutputIntervalPoint;
    }

    public Sequence<? extends GenericGroundwaterPoint> getProducedGroundwaterPoints() {
        return producedGroundwaterPoints.cloneSequence();
    }

    public Sequence<? extends GenericGroundwaterBottomPoint> getProducedGroundwaterBottomPoints() {
        return producedGroundwaterBottomPoints.cloneSequence();
    }

    public Sequence<? extends GenericExternalGroundwaterPoint> getProducedExternalGroundwaterPoints() {
        return producedExternalGroundwaterPoints.cloneSequence();
    }

    public Sequence<? extends GenericEarthPressureRangePoint> getProducedEarthPressureRangePoints() {
        return producedEarthPressureRangePoints.cloneSequence();
    }

    /**
     * Uses the same GUIFactory formatter as the load values in the distributed-load warning, so
     * coordinates in the shift messages are formatted alike.
     */
    private static String formatCoordinate(final double d) {
        return GUIFactory.DECIMAL_FORMATTER_000.format(d);
    }
}
