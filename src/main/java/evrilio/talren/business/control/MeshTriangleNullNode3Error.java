package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyMeshTriangle;

/**
 * Control class defining an error when the third node of a mesh triangle is null.
 */

public class MeshTriangleNullNode3Error extends AbstractCachedControl<ReadOnlyMeshTriangle> {

	/** Constructor.
	 * @param meshTriangle the checked mesh triangle. */
	public MeshTriangleNullNode3Error(final ReadOnlyMeshTriangle meshTriangle) {
		super(meshTriangle);
	}


	@Override
	protected boolean isPassedImpl() {
		// Only the two mesh-based hydraulic condition types use triangle nodes, so any other stage
		// type passes without looking at node 3.
		if (controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
				&& controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) {
			return true;
		}
		// A missing third node fails only when the stage uses one of those two mesh types.
		return controllable.getNode3() != null;
	}


	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	@Override
	public String getMessage() {
		return Resource.getLabel("point_3_noeud_null_erreur");
	}

}
