/*
 * Remedy run to correct a failed control.
 */
package evrilio.talren.business.control;

public interface ControlAction {

	void doAction();
	
}
