/*
 * Raises an error when a read-only reinforcement reports that its pointX was never entered. The
 * check reads the entered flag, not the coordinate value itself.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyReinforcement;

/**
 * Returns {@code false} when the controlled read-only reinforcement has
 * empty pointX.
 */
public class ReinforcementEmptyPointXError extends AbstractCachedControl<ReadOnlyReinforcement> {
    public ReinforcementEmptyPointXError(ReadOnlyReinforcement reinforcement) {
        super(reinforcement);
    }

    @Override
    protected boolean isPassedImpl() {
        // An entered pointX of 0 still passes, since only the flag is tested.
        return controllable.isPointXEntered();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_renforcement_doit_etre_saisi_erreur");
    }

}
