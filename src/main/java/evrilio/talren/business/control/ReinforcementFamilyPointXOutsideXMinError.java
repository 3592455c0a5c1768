/*
 * Reports an error when any reinforcement in a family has a pointX below its project's XMin,
 * testing each against the same project bound. A family without a project passes before any
 * iteration.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.VirtualReinforcement;

/**
 * Returns {@code false} if the reinforcement family has a reinforcement with a pointX inferior to the
 * Xmin of the project.
 *
 */
public class ReinforcementFamilyPointXOutsideXMinError
        extends AbstractCachedControl<ReinforcementFamily<? extends ReinforcementFamily<?, ?>, ? extends VirtualReinforcement<?, ?>>> {
    public ReinforcementFamilyPointXOutsideXMinError(ReinforcementFamily<?, ?> reinforcementFamily) {
        super(reinforcementFamily);
    }

    @Override
    protected boolean isPassedImpl() {
        // With no project there is no XMin to compare with, so the reinforcements are skipped.
        if (controllable.getProject() == null) {
            return true;
        } else {
            for (CompiledReinforcement reinforcement : controllable) {
                // The strict comparison keeps the bound inclusive: with XMin 0, pointX 0 passes
                // and -0.5 fails the whole family.
                if (reinforcement.getPointX() < controllable.getProject().getXMin()) {
                    return false;
                }
            }
            // No reinforcement fell below XMin, or the family was empty.
            return true;
        }
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_renforcement_inferieur_xmin_erreur");
    }

}
