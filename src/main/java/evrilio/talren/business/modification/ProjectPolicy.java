/*
 * A policy for a project-wide change: each of the five questions answers true whatever the
 * arguments, so all results are discarded.
 */
package evrilio.talren.business.modification;

import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

public class ProjectPolicy implements ResultConservationPolicy {
    /**
     * The arguments are never read, so null situations, profiles, stages or modifications are
     * accepted.
     */
    @Override
    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        return true;
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(
            NailShearProfile profile, Modification modification) {
    	return true;
    }

    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(
            Stage stage, Modification modification) {
        return true;
    }

    @Override
    public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
        return true;
    }

    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(
            Situation situation, Modification modification) {
        return true;
    }
}
