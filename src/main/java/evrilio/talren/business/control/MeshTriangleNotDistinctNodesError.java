/*
 * Reports, with ERROR gravity, a mesh triangle that uses the same node object twice. The check
 * runs only for the INTERSTITIAL_PRESSURES_MESH or CALCULATED_INTERSTITIAL_PRESSURE_MESH hydraulic
 * condition types.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyMeshTriangle;

/**
 * Objet de contrôle de la validité des nœuds composant un triangle de maillage.
 */
public class MeshTriangleNotDistinctNodesError extends AbstractCachedControl<ReadOnlyMeshTriangle> {
	public MeshTriangleNotDistinctNodesError(ReadOnlyMeshTriangle meshTriangle) {
		super(meshTriangle);
	}
	
	@Override
	protected boolean isPassedImpl() {
		// For any other hydraulic condition type the triangle is not checked.
		if (controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
		&& controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
			return true;
		// Compares node references in the pairs 1-2, 2-3 and 3-1, skipping a pair whose first node
		// is null. For example, (A, A, B) fails, (null, A, A) fails on pair 2-3, and (null, null,
		// A) passes, so missing nodes are not reported here.
		return (controllable.getNode1() == null || controllable.getNode1() != controllable.getNode2())
		&&     (controllable.getNode2() == null || controllable.getNode2() != controllable.getNode3())
		&&     (controllable.getNode3() == null || controllable.getNode3() != controllable.getNode1());
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	@Override
	public String getMessage() {
		return Resource.getLabel("points_noeud_distincts_erreur");
	}
}
