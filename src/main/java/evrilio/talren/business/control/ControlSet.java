package evrilio.talren.business.control;

import evrilio.common.Sequence;

public interface ControlSet {

	void addControl(Control<?> control);
	
	/**
	 * Obtient la liste des contrôles non-validés.
	 * @return La liste des contrôles non-validés. Une liste vide si tous les contrôles du set sont validés.
	 */
	Sequence<Control<?>> getFailedControls();
	
	/**
	 * Indique si tous les contrôles sont validés dans ce set de contrôles.
	 * @return true si tous les contrôles de ce set sont validés, false s'il y a au moins un contrôle non-validé.
	 */
	boolean isPassed();
	
	boolean isInError();
	
	String compileControlsToString();

	ControlGravity getWorstGravity();
	
}
