/*
 * Reports an error when a real reinforcement's pointX lies to the right of its project's XMax. A
 * reinforcement with no project passes, because there is nothing to compare against.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealReinforcement;

/**
 * Returns {@code false} if the real reinforcement has a pointX superior to the
 * Xmax of the project.
 *
 */
public class RealReinforcementPointXOutsideXMaxError extends AbstractCachedControl<RealReinforcement> {
    public RealReinforcementPointXOutsideXMaxError(RealReinforcement realReinforcement) {
        super(realReinforcement);
    }

    @Override
    protected boolean isPassedImpl() {
        // Without a project there is no XMax to read, so the check passes instead of dereferencing
        // it.
        if (controllable.getProject() == null) {
            return true;
        } else {
            // The bound is inclusive: with XMax 20, pointX 20 passes and 20.1 fails.
            return controllable.getPointX() <= controllable.getProject().getXMax();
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
