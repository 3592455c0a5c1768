/*
 * Reports, with ERROR gravity, a groundwater bottom point whose abscissa is below the project's
 * minimum abscissa. The comparison runs only for the GROUNDWATER or
 * CALCULATED_INTERSTITIAL_PRESSURE_MESH hydraulic condition types, when the stage defines a
 * groundwater bottom with at least two points; in every other case the control passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyGroundwaterBottomPoint;

/**
 * Objet de contrôle de la validité de l'abscisse d'un point de fond de nappe phréatique.
 */
public class GroundwaterBottomPointXOutsideXMinError extends AbstractCachedControl<ReadOnlyGroundwaterBottomPoint> {
	public GroundwaterBottomPointXOutsideXMinError(ReadOnlyGroundwaterBottomPoint groundwaterBottomPoint) {
		super(groundwaterBottomPoint);
	}
	
	@Override
	protected boolean isPassedImpl() {
		// For any other hydraulic condition type the bottom point is not checked.
		if (controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER
		&& controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
			return true;
		// No defined bottom means there is nothing to compare.
		if (! controllable.getStage().isGroundwaterBottomDefined())
			return true;
		// Zero or one bottom point passes without comparison.
		if (controllable.getStage().getGroundwaterBottomPointCount() < 2)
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
		return Resource.getLabel("x_fond_nappe_phreatique_inferieur_xmin_erreur");
	}
}
