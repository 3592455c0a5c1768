/*
 * Fails when a distributed load reports that the X of its second point has not been entered. A
 * failure is always reported as an ERROR.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyDistributedLoad;

/**
 * The control that tests if the second point's X of distributed loads are entered
 *
 */
public class DistributedLoadEmptyPoint2XError extends AbstractCachedControl<ReadOnlyDistributedLoad> {
	
	//########################################################
	// CONSTRUCTORS
	//########################################################
	
	public DistributedLoadEmptyPoint2XError(ReadOnlyDistributedLoad distributedLoad) {
		super(distributedLoad);
	}
	
	
	//########################################################
	// METHOD IMPLEMENTING CONTROL
	//########################################################

	@Override
	protected boolean isPassedImpl() {
		// Passes exactly when the load reports point 2 X as entered; no other field is checked.
		return this.controllable.isPoint2XEntered();
	}
	
	@Override
	public ControlGravity getGravity() {
		// The gravity is fixed and does not depend on the load.
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		// The message is a localized label looked up by key, with no values inserted.
		return Resource.getLabel("x_droit_charge_repartie_doit_etre_saisi_erreur");
	}

}
