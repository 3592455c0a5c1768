package evrilio.talren.gui.propertypanel;

/**
 * States in which a panel showing safety factors sets can be.
 */
public enum SafetyFactorSetPropertyPanelState {
	/**
	 * State corresponding to the panel after the selection of a safety factors set in the
	 * designer for a project or a situation.
	 */
	SAFETY_FACTOR_SET_PROJECT_SELECTED,
	/**
	 * State corresponding to the panel after the selection of a safety factors set in the
	 * user safety factors sets database.
	 */
	SAFETY_FACTOR_SET_DATABASE_SELECTED;
}
