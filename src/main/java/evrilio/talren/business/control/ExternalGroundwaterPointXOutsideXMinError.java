/*
 * Reports, with ERROR gravity, an external groundwater point whose abscissa lies below the
 * project's minimum abscissa. The comparison runs only when the stage's external groundwater is
 * defined manually and the stage has other than exactly one external point; otherwise the control
 * passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyExternalGroundwaterPoint;

/**
 * Objet de contrôle de la validité de l'abscisse d'un point de nappe extérieur.
 */
public class ExternalGroundwaterPointXOutsideXMinError extends AbstractCachedControl<ReadOnlyExternalGroundwaterPoint> {
	public ExternalGroundwaterPointXOutsideXMinError(ReadOnlyExternalGroundwaterPoint externalGroundwaterPoint) {
		super(externalGroundwaterPoint);
	}
	
	@Override
	protected boolean isPassedImpl() {
		// External groundwater that is not defined manually is not checked, so the control passes.
		if (!controllable.getStage().isExternalGroundwaterManuallyDefined())
			return true;
		// With exactly one external point, its abscissa is never compared.
		if (controllable.getStage().getExternalGroundwaterPointCount() == 1)
			return true;
		// Inclusive bound: with XMin 0, x 0 passes and x -0.01 fails.
		return controllable.getX() >= controllable.getStage().getProject().getXMin();
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	@Override
	public String getMessage() {
		return Resource.getLabel("x_nappe_phreatique_exterieure_inferieur_xmin_erreur");
	}
}
