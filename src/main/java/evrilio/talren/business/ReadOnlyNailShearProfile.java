/*
 * Read-only view of one nail's shear profile within a stage. It links to a compiled nail by
 * matching reinforcement signatures. It also holds the nail-soil interactions along that nail, the
 * solver settings and the computed shear values.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.control.Controllable;

public interface ReadOnlyNailShearProfile extends Controllable {

    ReadOnlyStage getStage();

    ReinforcementSignature getReinforcementSignature();
    /**
     * Scans the stage's project for compiled reinforcements of class CompiledNail, in order, and
     * returns the first one whose signature equals this profile's signature. Returns null when the
     * list is empty or nothing matches.
     */
    default CompiledNail getNail() {
        for (CompiledNail nail : this.getStage().getProject().getCompiledReinforcements(CompiledNail.class)) {
            if (nail.getSignature().equals(this.getReinforcementSignature())) {
                return nail;
            }
        }
        return null;
    }

    int getCalculationPointCount();

    Sequence<? extends ReadOnlyNailSoilInteraction> getNailSoilInteractions();
    ReadOnlyNailSoilInteraction getNailSoilInteraction(int index);
    int getNailSoilInteractionCount();

    boolean isSoilPlasticizing();
    boolean isNailPlasticizing();

    double getMaximalNailStep();

    default int getNailElementCount() {
        CompiledNail nail = this.getNail();
        if (this.getNailSoilInteractionCount() == 0) {
            // With no interactions, the whole nail length is split by the maximal step.
            // Subtracting 1e-06 before ceil stops floating error from adding an element: length
            // 6.0 over step 0.5 gives 12, not 13.
            return (int) Math.ceil(nail.getLength() / this.getMaximalNailStep() - 1e-06);
        }
        else {
            // Each interaction is rounded up on its own and the counts are summed, so the total
            // can exceed the whole-length count. For lengths 1.2 and 0.8 with step 0.5, this gives
            // 3 + 2 = 5, against 4 for the whole 2.0.
            return this.getNailSoilInteractions().stream()
                    .mapToInt(nailSoilInteraction -> (int) Math.ceil(nailSoilInteraction.getLength() / this.getMaximalNailStep() - 1e-06))
                    .sum();
        }
    }

    int getLoadIncrementCount();
    int getMaximalIterationCount();
    double getRelativeTolerance();
    double getInitialLoadStep();
    double getFreeDisplacementStep();
    Sequence<? extends ReadOnlyShearValue> getShearValues();
    ReadOnlyShearValue getShearValue(int index);
    int getShearValueCount();
}
