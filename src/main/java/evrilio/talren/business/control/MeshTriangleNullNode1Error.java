/*
 * Reports, with ERROR gravity, a mesh triangle with no first node. The check runs only for the
 * INTERSTITIAL_PRESSURES_MESH or CALCULATED_INTERSTITIAL_PRESSURE_MESH hydraulic condition types.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyMeshTriangle;

/**
 * Objet de contrôle de la présence du premier nœud composant un triangle de maillage.
 */
public class MeshTriangleNullNode1Error extends AbstractCachedControl<ReadOnlyMeshTriangle> {
	public MeshTriangleNullNode1Error(ReadOnlyMeshTriangle meshTriangle) {
		super(meshTriangle);
	}
	
	@Override
	protected boolean isPassedImpl() {
		// For any other hydraulic condition type a missing first node is accepted.
		if (controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
		&& controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
			return true;
		// Only the first node is checked here; a null second or third node does not make this
		// control fail.
		return controllable.getNode1() != null;
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	@Override
	public String getMessage() {
		return Resource.getLabel("point_1_noeud_null_erreur");
	}
}
