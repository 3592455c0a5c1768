package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.CompiledAnchor;

/**
 * Une famille de tirants doit avoir, pour tous les tirants sans exception, une longueur libre et scellée positive.
 *
 */
public class AnchorFamilyNullLengthError extends AbstractCachedControl<AnchorFamily> {

	public AnchorFamilyNullLengthError(AnchorFamily anchorFamily) {
		super(anchorFamily);
	}

	@Override
	protected boolean isPassedImpl() {
		for (CompiledAnchor anchor : controllable)
			if (anchor.getGroutedLength() + anchor.getUngroutedLength() <= 0)
				return false;
		return true;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("longueur_libre_et_scellee_tirant_zero_erreur");
	}

}
