/*
 * Information control that shows a nail's head stress value whenever one is known for the
 * situation. isPassedImpl returns true, showing nothing, through a series of early exits. When it
 * fails, it first stores the value in the xt field. getMessage then formats xt with two decimals
 * and the project's force unit. getMessage therefore reports a meaningful value only after
 * isPassedImpl has returned false; before that, xt holds its initial 0.
 */
package evrilio.talren.business.control;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.XTProcessStatus;
import evrilio.talren.business.result.StabilityResultManager;

public class SituationNailHeadStressInformation extends AbstractCachedControl<ReadOnlySituation> {

    private final CompiledNail nail;
    /**
     * Head stress captured by the most recent failing isPassedImpl run. Passing runs leave it
     * unchanged.
     */
    private double xt;

    public SituationNailHeadStressInformation(ReadOnlySituation situation, CompiledNail nail) {
        super(situation);
        this.nail = nail;
        xt = 0D;
    }

    @Override
    protected boolean isPassedImpl() {
        boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && controllable.getWallStabilityCalculationType().isWallCalculation();

        if (wallCalculation) return true;
        
        if (controllable.getParametricalAnalysis() != ParametricalAnalysis.NAIL_HEAD_STRESS) return true;
        
        // A grouped nail is looked up by its group's signature, so the enabled test uses the group
        // when there is one.
        if (!controllable.getStage().isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature())) return true;
        
        if (!nail.getCalculationRule().isTensileCalculated()) return true;
        
        // Only nails whose tensile force is calculated and whose tensile mode is
        // INTERNAL_AND_EXTERNAL get the information.
        if (nail.getTensileCalculationMode() != CalculationMode.INTERNAL_AND_EXTERNAL) return true;
        
        NailHeadStressProcessType nailHeadStressProcessType = controllable.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature());
        
        // Fails (and thus shows the information) whenever a head stress value is known
        if (nailHeadStressProcessType == NailHeadStressProcessType.MANUAL_ENTRY) {
            xt = controllable.getAxialHeadStressForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature());
            return false;
        }
        
        // For a reference-situation value, the reference must exist and have loaded results, or
        // the control passes silently.
        if (nailHeadStressProcessType == NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION) {
            ReadOnlySituation referenceSituation = controllable.getReferenceSituation();
            if (referenceSituation != null) {
                StabilityResultManager rsm = referenceSituation.getStabilityResultManager();
                if (rsm.areResultsLoaded()) {
                    XTProcessStatus xtProcessStatus = rsm.getXTProcessStatusForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature());
                    // Any non-null XT status, DIVERGENT_CALCULATION included, is taken as the nail
                    // having been computed in the reference, so its stored head stress is used.
                    if (xtProcessStatus != null) {
                        xt = rsm.getNailHeadStressValueForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature());
                        return false;
                    }
                }
            }
        }
        
        // Reached for process types other than MANUAL_ENTRY and VALUE_FROM_A_REFERENCE_SITUATION,
        // and when a reference condition above is not met.
        return true;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.INFORMATION;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel2("clou_effort_tete_avec_valeur")
                .withString("%n").replacedBy(nail.getName())
                .withString("%v").replacedBy(GUIFactory.DECIMAL_FORMATTER_00.format(xt))
                .withString("%u").replacedBy(controllable.getStage().getProject().getUnitSystem().getForceUnitString())
                .compiled();
    }

}
