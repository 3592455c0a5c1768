/*
 * Warns when any strip in a strip family has a width of zero or less. isPassedImpl iterates over
 * the family handed to the constructor, which it reads through the inherited controllable field. A
 * failure is reported as a WARNING with a localised label.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.StripFamily;

/**
 * Contrôle, pour une StripFamily, s'il existe des bandes de largeur nulle ou négative.
 *
 */
public class StripFamilyNullWidthWarning extends AbstractCachedControl<StripFamily> {

    public StripFamilyNullWidthWarning(StripFamily controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // The loop stops at the first strip whose width is not positive. An empty family never
        // enters the loop, so it passes.
        for (CompiledStrip strip : controllable) {
            if (strip.getWidth() <= 0.0) {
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
        return Resource.getLabel("largeur_bande_zero_avertissement");
    }

}
