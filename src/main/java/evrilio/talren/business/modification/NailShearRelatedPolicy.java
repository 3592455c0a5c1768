/*
 * A policy that discards only results tied to the stage the supplier returns: result files and
 * shear values. The interstitial pressure mesh, combinations and wall earth pressure diagrams are
 * always kept.
 */
package evrilio.talren.business.modification;

import java.util.function.Supplier;

import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

public class NailShearRelatedPolicy implements ResultConservationPolicy {
    /**
     * The supplier is queried on every check, so the policy follows whatever stage it returns at
     * that moment; stages are compared by identity.
     */
    private final Supplier<Stage> stageProvider;

    public NailShearRelatedPolicy(Supplier<Stage> stageProvider) {
        this.stageProvider = stageProvider;
    }

    @Override
    public boolean shouldResultFilesBeRemovedFor(
            Situation situation, Modification modification) {
        // The modification argument is ignored; only the stage decides the answer.
        return situation.getStage() == stageProvider.get();
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(NailShearProfile profile, Modification modification) {
        return profile.getStage() == stageProvider.get();
    }

    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(
            Stage stage, Modification modification) {
        return false;
    }

    @Override
    public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
        return false;
    }

    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(
            Situation situation, Modification modification) {
        return false;
    }
}
