/*
 * Answers, for a given modification, which computed results must be discarded. These are a
 * situation's result files, a nail shear profile's shear values, a stage's calculated interstitial
 * pressure mesh, and a situation's combinations and wall earth pressure diagrams.
 */
package evrilio.talren.business.modification;

import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

public interface ModificationSource {
    boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification);
    boolean shouldShearValuesBeClearedIn(NailShearProfile profile, Modification modification);
    boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(
            Stage stage, Modification modification);
    boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification);
    boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification);

    /**
     * Adapts this source into a ResultConservationPolicy whose five methods each forward the call
     * unchanged to the source, so a source can be passed wherever a policy is expected. A new
     * object is built on each call; it keeps a reference to the source rather than copying its
     * answers, so it follows the source's current state.
     */
    default ResultConservationPolicy getResultConservationPolicy() {
        return new ResultConservationPolicy() {
            @Override
            public boolean shouldResultFilesBeRemovedFor(
                    Situation situation, Modification modification) {
                return ModificationSource.this.shouldResultFilesBeRemovedFor(
                        situation, modification);
            }

            @Override
            public boolean shouldShearValuesBeClearedIn(
                    NailShearProfile profile, Modification modification) {
                return ModificationSource.this.shouldShearValuesBeClearedIn(
                        profile, modification);
            }

            @Override
            public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(
                    Stage stage, Modification modification) {
                return ModificationSource.this.shouldCalculatedInterstitialPressureMeshBeClearedIn(
                        stage, modification);
            }

            @Override
            public boolean shouldCombinationsBeClearedIn(
                    Situation situation, Modification modification) {
                return ModificationSource.this.shouldCombinationsBeClearedIn(
                        situation, modification);
            }

            @Override
            public boolean shouldWallEarthPressureDiagramsBeClearedIn(
                    Situation situation, Modification modification) {
                return ModificationSource.this.shouldWallEarthPressureDiagramsBeClearedIn(
                        situation, modification);
            }
        };
    }
}
