package evrilio.talren.gui.propertypanel;

import javax.swing.JPanel;

/**
 * Composant de base d'un onglet du panneau de propriété des charges.
 * 
 */
@SuppressWarnings("serial")
public abstract class AbstractLoadTabPanel extends JPanel {

	/**
	 * Le panneau de propriété de la charge.
	 * 
	 */
	protected final LoadPropertyPanel loadPropertyPanel;

	/**
	 * Construit un composant onglet du panneau de propriété des charges.
	 * 
	 * @param loadPropertyPanel
	 *            Le panneau de propriété.
	 */
	public AbstractLoadTabPanel(LoadPropertyPanel loadPropertyPanel) {
		// A null layout means subclasses place their components with explicit bounds.
		super(null);
		this.loadPropertyPanel = loadPropertyPanel;
	}

}
