/*
 * Raises an error when a read-only reinforcement reports that its pointY was never entered. It
 * relies on the entered flag rather than on the coordinate's value.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyReinforcement;

/**
 * Returns {@code false} when the controlled read-only reinforcement has
 * empty pointY.
 */
public class ReinforcementEmptyPointYError extends AbstractCachedControl<ReadOnlyReinforcement> {
    public ReinforcementEmptyPointYError(ReadOnlyReinforcement reinforcement) {
        super(reinforcement);
    }

    @Override
    protected boolean isPassedImpl() {
        // An entered pointY of 0 still passes, because only the flag matters here.
        return controllable.isPointYEntered();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("y_renforcement_doit_etre_saisi_erreur");
    }

}
