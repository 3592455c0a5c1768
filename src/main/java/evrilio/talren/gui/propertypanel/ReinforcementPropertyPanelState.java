package evrilio.talren.gui.propertypanel;

/**
 * Etats du panneau des renforcements.
 */
public enum ReinforcementPropertyPanelState {
	// Renforcements du projet sélectionnés.
	REINFORCEMENT_PROJECT_SELECTED,
	// Renforcements de la base de données sélectionnés.
	REINFORCEMENT_DATABASE_SELECTED

}
