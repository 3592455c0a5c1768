/*
 * Reports an error when the situation has no safety factor set, whatever its calculation type.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;

public class SituationNullSafetyFactorSetError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationNullSafetyFactorSetError(ReadOnlySituation situation) {
		super(situation);
	}

	@Override
	protected boolean isPassedImpl() {
		return controllable.getSafetyFactorSet() != null;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("situation_ponderation_null_erreur");
	}
}
