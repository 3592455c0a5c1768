package evrilio.talren.gui.propertypanel;

/**
 * Change action that always replaces the current panel with a fixed one, without asking.
 */
public class UnconditionalPropertyPanelChangeAction implements PropertyPanelChangeAction {

	/**
	 * La PropertyPanel par laquelle la PropertyPanel courrante sera remplacée.
	 */
	private final PropertyPanel newPropertyPanel;

	/**
	 * Constructeur.
	 * @param newPropertyPanel La PropertyPanel par laquelle la PropertyPanel courrante sera remplacée.
	 */
	public UnconditionalPropertyPanelChangeAction(PropertyPanel newPropertyPanel) {
		this.newPropertyPanel = newPropertyPanel;
	}

	public boolean shouldChangePropertyPanel(PropertyPanel currentPropertyPanel) {
		return true; // On demande que la PropertyPanel courrante soit bien changée.
	}

	public PropertyPanel getNewPropertyPanelToSet() {
		return newPropertyPanel;
	}

	// Rien à dire sur la PropertyPanel courrante, qui va être supprimée car remplacée.
	public void doActionOnCurrentPropertyPanel(PropertyPanel currentPropertyPanel) {}
}
