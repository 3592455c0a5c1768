package evrilio.talren.gui.propertypanel;

/**
 * Un SelectionAuthorizer qui autorise toujours la selection.
 *
 */
public class AlwaysSelectionAuthorizer implements SelectionAuthorizer {
	/**
	 * Retourne toujours vrai.
	 * @return true
	 */
	@Override
	public boolean shouldAuthorizeSelection() {
		// No condition is checked, so the selection is never refused.
		return true;
	}
}
