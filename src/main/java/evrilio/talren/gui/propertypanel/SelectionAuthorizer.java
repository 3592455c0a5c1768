package evrilio.talren.gui.propertypanel;

/**
 * Une interface qui peut être utilisée pour autoriser ou non une sélection.
 */
public interface SelectionAuthorizer {
	/**
	 * Returns whether the pending selection may go ahead.
	 */
	boolean shouldAuthorizeSelection();
}
