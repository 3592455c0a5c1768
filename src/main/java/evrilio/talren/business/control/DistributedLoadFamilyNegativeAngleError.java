package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.DistributedLoadFamily;

/**
 * The control that tests if the inclination angle of distributed loads is not negative.
 *
 */
public class DistributedLoadFamilyNegativeAngleError extends AbstractCachedControl<DistributedLoadFamily> {

	//########################################################
	// CONSTRUCTORS
	//########################################################
	
	/**
	 * Constructor taking a distributed load family.
	 * 
	 * @param distributedLoadFamily The distributed load family to test.
	 */
	public DistributedLoadFamilyNegativeAngleError(DistributedLoadFamily distributedLoadFamily) {
		super(distributedLoadFamily);
	}
	
	
	//########################################################
	// METHOD IMPLEMENTING CONTROL
	//########################################################
	
	@Override
	protected boolean isPassedImpl() {
		// A family that is not attached to a project is not checked and always passes.
		if (this.controllable.getProject() == null) {
			return true;
		}
		// When the project's default calculation method is a slice method, negative angles are
		// allowed and this control always passes.
		if (this.controllable.getProject().getDefaultCalculationMethod().isSliceMethod()) {
			return true;
		}
		for (CompiledDistributedLoad depCompiled : this.controllable) {
			// An angle of exactly zero passes. Only strictly negative angles fail.
			if (depCompiled.getAngle() < 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("charge_repartie_angle_negatif_erreur");
	}
	
}
