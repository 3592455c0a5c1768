/*
 * Reports, with ERROR gravity, a linear load whose ordinate has not been entered.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyLinearLoad;

/**
 * Objet de contrôle vérifiant que l'ordonnée d'une charge linéaire a été saisie.
 */
public class LinearLoadEmptyPointYError extends AbstractCachedControl<ReadOnlyLinearLoad> {
	public LinearLoadEmptyPointYError(ReadOnlyLinearLoad linearLoad) {
		super(linearLoad);
	}
	
	@Override
	protected boolean isPassedImpl() {
		// The result depends only on the load's entered flag, not on the stored Y value.
		return controllable.isPointYEntered();
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	@Override
	public String getMessage() {
		return Resource.getLabel("y_charge_lineaire_doit_etre_saisi_erreur");
	}
}
