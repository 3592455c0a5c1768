package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Composant de base des panneaux de propriétés de la surface.
 * 
 */
@SuppressWarnings("serial")
public abstract class AbstractSurfacePropertyPanel extends AbstractPropertyPanel {

	/**
	 * La situation dont on veut modifier la surface.
	 * 
	 */
	protected final Situation situation;

	/**
	 * Construit un composant de base des panneaux de propriétés de la surface.
	 * 
	 * @param situation
	 *            La situation dont on veut modifier la surface.
	 */
	protected AbstractSurfacePropertyPanel(Situation situation) {
		// The implicit super() call has already read the current project before the situation is
		// stored.
		this.situation = situation;
	}

	/**
	 * Envoie la situation dont on veut modifier la surface.
	 * 
	 * @return La situation dont on veut modifier la surface.
	 */
	public Situation getSituation() {
		return this.situation;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCorrect() {
		// On cherche si la situation est toujours dans le projet.
		for (Stage stage : ProjectUtils.getProject().getStages()) {
			for (Situation aSituation : stage.getSituations()) {
				// Identity is compared, not equals, so an equal copy of the situation does not
				// count as still present.
				if (aSituation == this.situation) return true;
			}
		}
		// Returns false once the situation has been removed from every stage, which marks the
		// panel as stale.
		return false;
	}

}
