/*
 * Reports as an error a nail whose length is exactly zero. No calculation-rule or Tr guard
 * applies.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * Erreur de la longueur du clou à 0.
 */
public class RealNailNullLengthError extends AbstractCachedControl<RealNail> {
    public RealNailNullLengthError(RealNail controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Exact test, so negative lengths pass. The anchor length error, by contrast, tests the
        // sum of two lengths.
        return controllable.getLength() != 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("longueur_clou_zero_erreur");
    }
}
