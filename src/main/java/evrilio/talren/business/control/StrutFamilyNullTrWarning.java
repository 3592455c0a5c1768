/*
 * Warns when any strut in a strut family has a tensile strength (getTr) of zero or less.
 * isPassedImpl iterates over the family handed to the constructor, which it reads through the
 * inherited controllable field. A failure is reported as a WARNING with a localised label.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.StrutFamily;

/**
 * Contrôle, pour une StrutFamily, s'il existe des butons de résistance à la traction nulle ou négative.
 *
 */
public class StrutFamilyNullTrWarning extends AbstractCachedControl<StrutFamily> {

    public StrutFamilyNullTrWarning(StrutFamily controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // The loop stops at the first strut whose strength is not positive. An empty family never
        // enters the loop, so it passes.
        for (CompiledStrut strut : controllable) {
            if (strut.getTr() <= 0.0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("tr_buton_zero_avertissement");
    }

}
