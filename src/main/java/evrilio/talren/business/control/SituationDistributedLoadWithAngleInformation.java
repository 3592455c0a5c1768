/*
 * Raises an information-level notice when an enabled distributed load carries an angle other than
 * 90. isPassedImpl skips wall mode, yield design, and projects whose default method is a slice
 * method. It then scans the project's compiled distributed loads.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Information : une charge répartie activée possède un angle différent de 90° qui n'est
 * pas pris en compte.
 * 
 *
 */
public class SituationDistributedLoadWithAngleInformation
	extends AbstractCachedControl<ReadOnlySituation> {

	public SituationDistributedLoadWithAngleInformation(ReadOnlySituation situation) {
		super(situation);
	}
	
	@Override
	protected boolean isPassedImpl() {
		boolean wall = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
					   && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wall)
			return true;
		
		if (controllable.getCalculationMethod().isYieldDesign())
			return true;
		
		// This tests the project's default method, not the situation's own calculation method
		// checked just above.
		if (controllable.getStage().getProject().getDefaultCalculationMethod().isSliceMethod())
			return true;
		
		for (CompiledDistributedLoad l : controllable.getStage().getProject().getCompiledLoads(CompiledDistributedLoad.class)) {
			// A grouped load is enabled or disabled through its group's signature, and an
			// ungrouped one through its own signature.
			if (controllable.getStage().isLoadEnabled(l.getGroup() == null ? l.getSignature() : l.getGroup().getSignature())) {
				// The first enabled load with another angle fails the check, while disabled loads
				// are ignored whatever their angle.
				if (l.getAngle() != 90)
					return false;
			}
		}
		
		return true;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.INFORMATION;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("angle_charge_non_pris_en_compte");
	}

}
