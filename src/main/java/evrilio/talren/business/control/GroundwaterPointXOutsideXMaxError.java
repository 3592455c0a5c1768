/*
 * Reports, with ERROR gravity, a point of the groundwater definition whose abscissa exceeds the
 * project's maximum abscissa. The comparison runs only when the stage's hydraulic condition type
 * is GROUNDWATER or CALCULATED_INTERSTITIAL_PRESSURE_MESH and the stage has at least two
 * groundwater points; otherwise the control passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyGroundwaterPoint;

/**
 * Objet de contrôle de la validité de l'abscisse d'un des points de la définition de la nappe.
 */
public class GroundwaterPointXOutsideXMaxError extends AbstractCachedControl<ReadOnlyGroundwaterPoint> {
	public GroundwaterPointXOutsideXMaxError(ReadOnlyGroundwaterPoint groundwaterPoint) {
		super(groundwaterPoint);
	}
	
	@Override
	protected boolean isPassedImpl() {
		// For any other hydraulic condition type the groundwater points are not checked.
		if (controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER
		&& controllable.getStage().getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
			return true;
		// Zero or one groundwater point passes without comparison.
		if (controllable.getStage().getGroundwaterPointCount() < 2)
			return true;
		// Inclusive bound: with XMax 100, x 100 passes and x 100.5 fails.
		return controllable.getX() <= controllable.getStage().getProject().getXMax();
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	@Override
	public String getMessage() {
		return Resource.getLabel("x_toit_nappe_phreatique_superieur_xmax_erreur");
	}
}
