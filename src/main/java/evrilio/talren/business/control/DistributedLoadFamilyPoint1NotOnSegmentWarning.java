package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.DistributedLoadFamily;

/**
 * The control that tests if point 1 of distributed loads are on the segment shape.
 *
 */
public class DistributedLoadFamilyPoint1NotOnSegmentWarning extends AbstractDistributedLoadPointNotOnSegmentWarning<DistributedLoadFamily> {

	//########################################################
	// CONSTRUCTORS
	//########################################################
	
	/**
	 * Constructor taking a distributed load family.
	 * 
	 * @param distributedLoadFamily The distributed load family to test.
	 */
	public DistributedLoadFamilyPoint1NotOnSegmentWarning(DistributedLoadFamily distributedLoadFamily) {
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
			// The family fails as soon as one load has its point 1 off every segment. The
			// tolerance is the default one of isPointOnASegment.
			if (!this.isPointOnASegment(depCompiled.getPoint1())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("charge_repartie_point_1_hors_segment_avertissement");
	}
	
}
