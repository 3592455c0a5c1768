/*
 * Fails when the stage's substratum is split into separate pieces, or exists without a master
 * substratum polygon. Substratum here means enabled polygons that have no soil layer assigned;
 * their JTS geometries are unioned, and the number of parts in the result decides the outcome.
 */
package evrilio.talren.business.control;

import java.util.concurrent.atomic.AtomicReference;

import org.locationtech.jts.geom.Geometry;

import evrilio.common.Resource;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyStage;

/**
 * Displays an error if there exists a substratum not attached to the main one.
 */
public class StageOrphanSubstratumError extends AbstractCachedControl<ReadOnlyStage> {
    public StageOrphanSubstratumError(ReadOnlyStage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        return !orphanSubstratumExists();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("il_subsiste_substratum_detache");
    }

    /**
     * Unions all substratum geometries, then compares the part count with the presence of a
     * polygon marked isSubstratumPolygon.
     */
    private boolean orphanSubstratumExists() {
        try {
            // AtomicReference holds the running union because the forEach lambda cannot reassign a
            // local variable.
            AtomicReference<Geometry> totalSubstratum = new AtomicReference<>();
            controllable.getProject().getPolygons().stream()
                    .filter(controllable::isPolygonEnabled)
                    .filter(p -> controllable.getAffectedSoilLayerForPolygon(p) == null)
                    .map(PolygonUtils::getJTSGeometryFrom)
                    .forEach(jg -> {
                        // The first geometry seeds the union; each later one is merged into it.
                        if (totalSubstratum.get() == null)
                            totalSubstratum.set(jg);
                        else
                            totalSubstratum.set(totalSubstratum.get().union(jg));
                    });
            Geometry jts = totalSubstratum.get();
            // No substratum polygon at all means nothing can be orphaned, so the control passes.
            if (jts == null)
                return false;
            // The master is any enabled, unassigned polygon flagged as a substratum polygon; which
            // one findAny picks does not matter here.
            ReadOnlyPolygon master = controllable.getProject().getPolygons().stream()
                    .filter(controllable::isPolygonEnabled)
                    .filter(p -> controllable.getAffectedSoilLayerForPolygon(p) == null)
                    .filter(ReadOnlyPolygon::isSubstratumPolygon)
                    .findAny()
                    .orElse(null);
            // Without a master, any substratum geometry counts as orphaned.
            if (master == null)
                return jts.getNumGeometries() >= 1;
            // With a master, a union of two or more parts means at least one piece is separate;
            // for example, the master plus one disjoint polygon gives a MultiPolygon of 2
            // geometries and fails.
            return jts.getNumGeometries() >= 2;
        } catch (Exception e) {
            // Any failure while building or unioning the geometries makes the control pass.
            return false;
        }
    }
}
