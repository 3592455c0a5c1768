/*
 * Fails when an enabled nail computes its shear through the wizard and the stage has no safety
 * factor set selected.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.ReadOnlyStage;

/**
 * Displays an error if a safety factor set is not selected.
 */
public class StageSafetyFactorSetNotSelectedError extends AbstractCachedControl<ReadOnlyStage> {
    public StageSafetyFactorSetNotSelectedError(ReadOnlyStage stage) {
        super(stage);
    }

    @Override
    protected boolean isPassedImpl() {
        // The set is only required if at least one such nail is enabled, directly or through its
        // group's signature.
        boolean nailWizardVisible = controllable.getProject().getCompiledReinforcements(CompiledNail.class).stream()
            .filter(nail -> nail.getCalculationRule().isShearCalculatedWithWizard())
            .anyMatch(nail -> controllable.isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()));

        if (!nailWizardVisible)
            return true;

        // Any non-null selection passes.
        return controllable.getSelectedSafetyFactorSet() != null;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("jeu_coefficients_doit_etre_selectionne");
    }
}
