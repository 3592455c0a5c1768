/*
 * Fails when an enabled polygon has a vertex outside the stage's soil outline. The outline comes
 * as a JTS Polygon from ControlUtils, and each segment endpoint is tested against it.
 */
package evrilio.talren.business.control;

import org.locationtech.jts.geom.Polygon;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.Segment;

/**
 * Displays an error if there are polygons with no intersection with the soil.
 */
public class StageOrphanPolygonError extends AbstractCachedControl<ReadOnlyStage> {
    public StageOrphanPolygonError(ReadOnlyStage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        return !orphanPolygonsExist();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("polygones_seuls_actives_erreur");
    }

    /**
     * Returns true on the first enabled polygon with a segment endpoint not contained in the soil.
     */
    private boolean orphanPolygonsExist() {
        Polygon jtsSoil = ControlUtils.getJTSSoilPolygon(controllable);
        // With no soil outline nothing can be tested, so the control passes.
        if (jtsSoil == null)
            return false;

        for (ReadOnlyPolygon rop : controllable.getProject().getPolygons()) {
            // Disabled polygons are never reported.
            if (!controllable.isPolygonEnabled(rop))
                continue;

            for (Segment segment : rop.getSegments()) {
                // Both endpoints are tested, so one vertex outside is enough; a polygon that only
                // partly overlaps the soil is flagged.
                if (!ControlUtils.contains(jtsSoil, segment.getPoint1())) {
                    return true;
                }
                if (!ControlUtils.contains(jtsSoil, segment.getPoint2())) {
                    return true;
                }
            }
        }

        return false;
    }
}
