/*
 * Fails when a disabled polygon lies entirely inside the stage's soil shape and so leaves a hole.
 * For each disabled polygon, the centre of each segment is tested against the soil shape from the
 * project.
 */
package evrilio.talren.business.control;

import java.awt.Shape;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.Segment;

/**
 * Displays an error if a disabled polygon lies entirely inside the soil,
 * leaving a hole in the geometry.
 */
public class StagePolygonHoleError extends AbstractCachedControl<ReadOnlyStage> {
    public StagePolygonHoleError(ReadOnlyStage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        return !polygonHolesExist();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("geometrie_comporte_trous_erreur");
    }

    /**
     * A disabled polygon is a hole when none of its segment centres falls outside the soil shape.
     */
    private boolean polygonHolesExist() {
        Shape soilShape = controllable.getProject().getSoilShape(controllable);
        // With no soil shape there is nothing to test, so the control passes.
        if (soilShape == null)
            return false;

        for (ReadOnlyPolygon rop : controllable.getProject().getPolygons()) {
            // Enabled polygons are part of the soil, so only disabled ones can form holes.
            if (controllable.isPolygonEnabled(rop))
                continue;

            boolean oneSegmentSeesStageAir = false;
            for (Segment segment : rop.getSegments()) {
                // Segment centres are tested rather than endpoints, which touch the soil boundary
                // for a polygon lying next to the soil.
                if (!soilShape.contains(segment.getCenter())) {
                    oneSegmentSeesStageAir = true;
                    break;
                }
            }

            // Every centre was inside the soil, so this polygon is enclosed and the check fails at
            // once.
            if (!oneSegmentSeesStageAir) {
                return true;
            }
        }

        return false;
    }
}
