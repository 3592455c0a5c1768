package evrilio.talren.business.control;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.DistributedLoadFamily;

/**
 * The control that tests if the footprint of the rectangle shape that defines the footprint of the distrubuted load, is not null.
 *
 */
public class DistributedLoadFamilyNullFootprintError extends AbstractCachedControl<DistributedLoadFamily> {

	//########################################################
	// CONSTRUCTORS
	//########################################################
	
	/**
	 * Constructor taking a distributed load family.
	 * 
	 * @param distributedLoadFamily The distributed load family to test.
	 */
	public DistributedLoadFamilyNullFootprintError(DistributedLoadFamily distributedLoadFamily) {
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
			// A load fails when its two points are closer than 0.001. For example, (1,1) and
			// (1,1.0005) fail, while (1,1) and (1,1.002) pass.
			if (Point2D.distance(depCompiled.getPoint1X(), depCompiled.getPoint1Y(), depCompiled.getPoint2X(), depCompiled.getPoint2Y()) < 0.001) {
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
		return Resource.getLabel("charge_repartie_emprise_nulle_erreur");
	}
	
}
