/*
 * A policy for a change to one stage: each kind of result is cleared only when it belongs to that
 * stage, compared by identity. The one exception is shear values under ReinforcementEnabling.
 */
package evrilio.talren.business.modification;

import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

public class StagePolicy implements ResultConservationPolicy {
    private final Stage stage;

    public StagePolicy(Stage stage) {
        this.stage = stage;
    }

    @Override
    public boolean shouldResultFilesBeRemovedFor(
            Situation situation, Modification modification) {
        return situation.getStage() == stage;
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(
            NailShearProfile profile, Modification modification) {
        // Enabling a reinforcement leaves existing shear values in place even in the matching
        // stage. The stage's result files and other results are still cleared.
        if (modification instanceof ReinforcementEnabling) {
            return false;
        }
        return profile.getStage() == stage;
    }

    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(
            Stage perturbedStage, Modification modification) {
        // The parameter is the stage being checked; its mesh is cleared only when it is the very
        // stage given at construction.
        return perturbedStage == stage;
    }

    @Override
    public boolean shouldCombinationsBeClearedIn(
            Situation situation, Modification modification) {
        return situation.getStage() == stage;
    }

    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(
            Situation situation, Modification modification) {
        return situation.getStage() == stage;
    }
}
