/*
 * Reports, with ERROR gravity, a mesh node whose abscissa is below the project's minimum abscissa.
 * The comparison runs only when the node's stage uses the INTERSTITIAL_PRESSURES_MESH or
 * CALCULATED_INTERSTITIAL_PRESSURE_MESH hydraulic condition type; otherwise the control passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyMeshNode;

/**
 * Objet de contrôle de la validité de l'abscisse d'un nœud de maillage.
 */
public class MeshNodeXOutsideXMinError extends AbstractCachedControl<ReadOnlyMeshNode> {
	public MeshNodeXOutsideXMinError(ReadOnlyMeshNode meshNode) {
		super(meshNode);
	}
	
	@Override
	protected boolean isPassedImpl() {
		// For any other hydraulic condition type the node is not checked.
		if (controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
		&& controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
			return true;
		// Inclusive bound: x equal to XMin passes.
		return controllable.getX() >= controllable.getStage().getProject().getXMin();
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	@Override
	public String getMessage() {
		return Resource.getLabel("x_noeud_inferieur_xmin_erreur");
	}
}
