package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.CompiledAnchor;

/**
 * Une famille de tirants doit avoir, pour tous les tirants sans exception, un angle d'inclinaison positif.
 *
 */
public class AnchorFamilyNullAngleWarning extends AbstractCachedControl<AnchorFamily> {

	public AnchorFamilyNullAngleWarning(AnchorFamily anchorFamily) {
		super(anchorFamily);
	}

	@Override
	protected boolean isPassedImpl() {
		// An empty family passes.
		for (CompiledAnchor anchor : controllable) {
			// Zero counts as failing, so every angle must be strictly positive.
			if (anchor.getAngle() <= 0)
				return false;
		}
		return true;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("angle_tirant_zero_avertissement");
	}

}
