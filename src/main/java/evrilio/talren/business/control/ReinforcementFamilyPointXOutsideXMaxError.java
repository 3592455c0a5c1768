/*
 * Reports an error when any reinforcement in a family has a pointX beyond its project's XMax,
 * comparing each one against the same project bound. A family without a project passes without
 * being iterated.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.VirtualReinforcement;

/**
 * Returns {@code false} if the reinforcement family has a reinforcement with a pointX superior to the
 * Xmax of the project.
 *
 */
public class ReinforcementFamilyPointXOutsideXMaxError
        extends AbstractCachedControl<ReinforcementFamily<? extends ReinforcementFamily<?, ?>, ? extends VirtualReinforcement<?, ?>>> {
    public ReinforcementFamilyPointXOutsideXMaxError(ReinforcementFamily<?, ?> reinforcementFamily) {
        super(reinforcementFamily);
    }

    @Override
    protected boolean isPassedImpl() {
        // With no project there is no XMax, so the reinforcements are never examined.
        if (controllable.getProject() == null) {
            return true;
        } else {
            for (CompiledReinforcement reinforcement : controllable) {
                // The strict comparison keeps the bound inclusive: with XMax 20, pointX 20 passes
                // and 20.1 fails the whole family.
                if (reinforcement.getPointX() > controllable.getProject().getXMax()) {
                    return false;
                }
            }
            // Every reinforcement was within the bound, or the family was empty.
            return true;
        }
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_renforcement_superieur_xmax_erreur");
    }

}
