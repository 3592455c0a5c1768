package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.CompiledAnchor;

/**
 * Une famille de tirants doit avoir, pour tous les tirants sans exception, une valeur Tr strictement positive.
 *
 */
public class AnchorFamilyNullTrWarning extends AbstractCachedControl<AnchorFamily> {

	public AnchorFamilyNullTrWarning(AnchorFamily anchorFamily) {
		super(anchorFamily);
	}

	@Override
	protected boolean isPassedImpl() {
		for (CompiledAnchor anchor : controllable) {
			// Zero fails, so Tr must be strictly positive.
			if (anchor.getTr() <= 0)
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
		return Resource.getLabel("tr_tirant_zero_avertissement");
	}

}
