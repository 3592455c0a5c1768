/*
 * Warns when any of three intermediate points of a distributed load falls on no segment. The
 * points are the midpoint and the two quarter points between point 1 and point 2. The segment test
 * comes from the abstract base class, and getGravity is inherited because it is not overridden
 * here.
 */
package evrilio.talren.business.control;

import java.awt.geom.Point2D;
import java.util.stream.Stream;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * AVERTISSEMENT : Au moins un des points intermédiaires (milieu et quarts) de la charge répartie n'est pas sur un
 * segment.
 */
public class RealDistributedLoadCenterNotOnSegmentWarning extends AbstractDistributedLoadPointNotOnSegmentWarning<RealDistributedLoad> {
    public RealDistributedLoadCenterNotOnSegmentWarning(RealDistributedLoad controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // A load not attached to a project has nothing to test against, so it passes.
        if (controllable.getProject() == null) return true;
        Stream.Builder<Point2D> streamBuilder = Stream.builder();
        // Midpoint: with point 1 at (0, 0) and point 2 at (8, 4), this gives (4, 2).
        streamBuilder.accept(new Point2D.Double((controllable.getPoint1X() + controllable.getPoint2X()) / 2, (controllable.getPoint1Y() + controllable.getPoint2Y()) / 2));
        // Quarter point nearer point 1, with the same points: ((3*0 + 8)/4, (3*0 + 4)/4) = (2, 1).
        streamBuilder.accept(new Point2D.Double((3 * controllable.getPoint1X() + controllable.getPoint2X()) / 4, (3 * controllable.getPoint1Y() + controllable.getPoint2Y()) / 4));
        // Quarter point nearer point 2: ((0 + 24)/4, (0 + 12)/4) = (6, 3).
        streamBuilder.accept(new Point2D.Double((controllable.getPoint1X() + 3 * controllable.getPoint2X()) / 4, (controllable.getPoint1Y() + 3 * controllable.getPoint2Y()) / 4));
        // All three points must lie on a segment within 1e-3. A single stray point fails the
        // control, and allMatch stops at the first failure.
        return streamBuilder.build().allMatch(p -> isPointOnASegment(p, 1e-3));
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("charge_repartie_centre_hors_segment_avertissement");
    }
}
