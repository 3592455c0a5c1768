/*
 * Warns when a strip's backfill volumic weight is exactly zero, reporting a WARNING with a
 * localised label.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyStrip;

/**
 * Contrôle, pour une bande, si le poids volumique du remblai est nul.
 * 
 */
public class StripNullBackfillVolumicWeightWarning extends AbstractCachedControl<ReadOnlyStrip> {

    public StripNullBackfillVolumicWeightWarning(ReadOnlyStrip controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
    	// Only an exact zero fails, and -0.0 counts as zero under this test. A negative value such
    	// as -18.0 passes.
    	return controllable.getBackfillVolumicWeight() != 0.0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("poids_remblai_bande_zero_avertissement");
    }

}
