/*
 * Error control for contexts outside wall calculation, where hydraulic data are given along the
 * failure surface, the method is not yield design and the surface is not circular. In that case it
 * fails if any strip of the project is enabled in the stage. isThereBandEnabled performs this
 * search, checking compiled strips directly and compound strips part by part.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlyStrip;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Enabled strips are incompatible with a slice method on a non circular
 * failure surface when hydraulic data are given along the failure surface.<br>
 * Out of Wall calculation context<br>
 */
public class SituationStripIncompatibilityError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationStripIncompatibilityError(final ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
        if (wallCalculation)
            return true;

        // Without hydraulic data along the failure surface, strips raise no conflict, so the
        // remaining checks are skipped.
        if (controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)
            return true;

        if (controllable.getCalculationMethod().isYieldDesign())
            return true;

        if (controllable.getFailureSurfaceType().isCircular())
            return true;

        return !isThereBandEnabled();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("incompatibilite_de_la_mort_qui_tue_erreur");
    }

    /**
     *
     * @return {@code true} if at least one strip is enabled in the
     *         situation
     */
    private boolean isThereBandEnabled() {
        // Strips are defined on the project, but whether each one is enabled is stored per stage,
        // hence the stage lookup.
        for (ReadOnlyStrip reinforcement : controllable.getStage().getProject().getReinforcements(ReadOnlyStrip.class)) {
            if (reinforcement instanceof CompiledReinforcement) {
                CompiledReinforcement compiledReinforcement = (CompiledReinforcement) reinforcement;
                // A strip that belongs to a group is enabled through its group's signature. Only
                // an ungrouped strip is looked up by its own signature.
                if (controllable.getStage().isReinforcementEnabled(
                        (compiledReinforcement.getGroup() == null) ? compiledReinforcement.getSignature() : compiledReinforcement.getGroup().getSignature()))
                    return true;
            } else if (reinforcement instanceof CompoundReinforcement<?>) {
                // A compound counts as enabled as soon as one of its parts is, with each part
                // checked by the same group-or-own signature rule.
                final CompoundReinforcement<CompiledStrip> compoundReinforcement = (CompoundReinforcement<CompiledStrip>) reinforcement;
                for (CompiledStrip part : compoundReinforcement)
                    if (controllable.getStage().isReinforcementEnabled((part.getGroup() == null) ? part.getSignature() : part.getGroup().getSignature()))
                        return true;
            }
        }
        // No strips, or none enabled, makes the control pass.
        return false;
    }
}
