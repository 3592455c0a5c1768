package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.DistributedLoadFamily;

/**
 * The control that tests if the second point's X of distributed loads are greater than the project's xMin.
 *
 */
public class DistributedLoadFamilyPoint2XOutsideXMinError extends AbstractCachedControl<DistributedLoadFamily> {

	//########################################################
	// CONSTRUCTORS
	//########################################################
	
	/**
	 * Constructor taking a distributed load family.
	 * 
	 * @param distributedLoadFamily The distributed load family to test.
	 */
	public DistributedLoadFamilyPoint2XOutsideXMinError(DistributedLoadFamily distributedLoadFamily) {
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
		for (CompiledDistributedLoad depCompiled : this.controllable) {
			// The bound is inclusive, so a point 2 X equal to xMin passes. Only a value strictly
			// less than xMin fails.
			if (depCompiled.getPoint2X() < this.controllable.getProject().getXMin()) {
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
		return Resource.getLabel("x_droite_surcharge_repartie_inferieur_xmin_erreur");
	}

}
