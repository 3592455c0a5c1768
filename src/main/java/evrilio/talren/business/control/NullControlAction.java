package evrilio.talren.business.control;

/**
 * Control action that do nothing.
 */

public class NullControlAction implements ControlAction {

	/**
	 * This stands in where a ControlAction is required but nothing should happen.
	 */
	@Override
	public void doAction() {
		// nothing
	}

}
