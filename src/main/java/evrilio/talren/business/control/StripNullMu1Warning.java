/*
 * Warns, with a localised label, when a strip's mu1 is exactly zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyStrip;

/**
 * Contrôle, pour une bande, si mu1 est nul. 
 */
public class StripNullMu1Warning extends AbstractCachedControl<ReadOnlyStrip> {

    public StripNullMu1Warning(ReadOnlyStrip controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Only zero (or -0.0) fails. Any other value passes, including a negative one such as
        // -0.2.
        return controllable.getMu1() != 0.0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("mu1_bande_zero_avertissement");
    }

}
