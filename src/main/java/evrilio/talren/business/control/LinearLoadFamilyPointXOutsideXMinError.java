/*
 * Fails with ERROR gravity when any compiled linear load of a family has an abscissa below the
 * project's minimum abscissa. Iterating the family yields its compiled loads.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.LinearLoadFamily;

/**
 * Contrôle que les abscisses des charges linéiques d'une famille ne sont pas inférieures à l'abscisse minimale du projet.
 */
public class LinearLoadFamilyPointXOutsideXMinError extends AbstractCachedControl<LinearLoadFamily> {
	public LinearLoadFamilyPointXOutsideXMinError(LinearLoadFamily linearLoadFamily) {
		super(linearLoadFamily);
	}
	
	@Override
	protected boolean isPassedImpl() {
		// A family with no project has no bound to compare against, so it passes.
		if (controllable.getProject() == null)
			return true;
		// Stops at the first load below XMin. XMin is read again for each load.
		for (CompiledLinearLoad compiledLinearLoad : controllable)
			if (compiledLinearLoad.getPointX() < controllable.getProject().getXMin())
				return false;
		// Also reached for a family with no loads.
		return true;
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	@Override
	public String getMessage() {
		return Resource.getLabel("x_surcharge_linéique_inferieur_xmin_erreur");
	}
}
