/*
 * Reports an error when the reference situation used for nail head stresses does not itself run
 * the nail head stress analysis. The gating matches the other reference controls: not a wall
 * calculation, head stress analysis on this situation, and at least one enabled nail whose process
 * type is VALUE_FROM_A_REFERENCE_SITUATION.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationReferenceSituationXTNotEnabledError extends AbstractCachedControl<ReadOnlySituation> {


    public SituationReferenceSituationXTNotEnabledError(ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();

        if (wallCalculation) {
            return true;
        }

        if (controllable.getParametricalAnalysis() != ParametricalAnalysis.NAIL_HEAD_STRESS) {
            return true;
        }

        // Grouped nails are looked up by their group's signature and ungrouped ones by their own,
        // both for the enabled test and for the process type.
        if (controllable.getStage().getProject()
            .getCompiledReinforcements(CompiledNail.class).stream()
            .filter(nail -> controllable.getStage()
                .isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()))
            .noneMatch(nail -> controllable.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()) == NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION)) {
            // Aucun n'utilise la situation de référence
            return true;
        }

        // A missing reference passes here, since the not-defined control reports that case.
        if (controllable.getReferenceSituation() == null) {
            return true;
        }

        // Fails only when the reference's analysis is anything other than NAIL_HEAD_STRESS, for
        // example when the reference runs earth pressure or no analysis.
        return controllable.getReferenceSituation().getParametricalAnalysis() == ParametricalAnalysis.NAIL_HEAD_STRESS;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("efforts_en_tete_non_active_dans_situation_de_reference");
    }
}
