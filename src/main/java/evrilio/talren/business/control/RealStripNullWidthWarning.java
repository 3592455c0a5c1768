package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrip;

/**
 * Returns {@code false} when the controlled real strip has
 * a null {@code width} value.
 */
public class RealStripNullWidthWarning extends AbstractCachedControl<RealStrip> {
    public RealStripNullWidthWarning(RealStrip realStrip) {
        super(realStrip);
    }

    /**
     * Only an exact width of 0 raises the warning; negative widths pass.
     */
    @Override
    protected boolean isPassedImpl() {
        return controllable.getWidth() != 0.;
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
