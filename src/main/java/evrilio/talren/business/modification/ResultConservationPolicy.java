/*
 * Decides, for a given situation, nail shear profile or stage and a given modification, whether
 * each kind of stored result must be cleared. ProjectPolicy clears everything, while StagePolicy
 * and NailShearRelatedPolicy clear by stage identity.
 */
package evrilio.talren.business.modification;

import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

public interface ResultConservationPolicy {
    boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification);
    boolean shouldShearValuesBeClearedIn(NailShearProfile profile, Modification modification);
    boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(
            Stage stage, Modification modification);
    boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification);
    boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification);
}
