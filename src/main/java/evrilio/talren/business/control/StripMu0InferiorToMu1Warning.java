/*
 * Warns when a strip's mu0 is smaller than its mu1, comparing the two values of the strip given to
 * the constructor.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyStrip;

/**
 * Contrôle si la valeur de mu0 est bien supérieure ou égale à mu1.
 * 
 */
public class StripMu0InferiorToMu1Warning extends AbstractCachedControl<ReadOnlyStrip> {

    public StripMu0InferiorToMu1Warning(ReadOnlyStrip controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Equal values pass. For example, mu0 = 0.5 with mu1 = 0.5 gives true, while mu0 = 0.4
        // with mu1 = 0.5 fails.
        return controllable.getMu0() >= controllable.getMu1();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("mu0_plus_petit_mu1_avertissement");
    }

}
