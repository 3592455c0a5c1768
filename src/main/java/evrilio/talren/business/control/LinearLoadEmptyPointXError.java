/*
 * Reports, with ERROR gravity, a linear load whose abscissa has not been entered.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyLinearLoad;

/**
 * Objet de contrôle vérifiant que l'abscisse d'une charge linéaire a été saisie.
 */
public class LinearLoadEmptyPointXError extends AbstractCachedControl<ReadOnlyLinearLoad> {
	public LinearLoadEmptyPointXError(ReadOnlyLinearLoad linearLoad) {
		super(linearLoad);
	}
	
	@Override
	protected boolean isPassedImpl() {
		// The result depends only on the load's entered flag, not on the stored X value.
		return controllable.isPointXEntered();
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	@Override
	public String getMessage() {
		return Resource.getLabel("x_charge_lineaire_doit_etre_saisi_erreur");
	}
}
