package evrilio.talren.gui.propertypanel;

/**
 * State of a checkbox of an activation tree: a leaf is selected or deselected, a parent node is
 * indeterminate when its children do not all share the same state.
 */
public enum TristateState {
	SELECTED,
	DESELECTED,
	/**
	 * Only a parent node whose children differ takes this state.
	 */
	INDETERMINATE
}
