package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * Le noeud representant l'ensemble des Nails
 * du projet ayant une incidence sur une etape donnee.
 *
 */
public class AllNailsNode extends AbstractParentActivationNode<CompiledNail> {
	/**
	 * Constructeur.
	 * @param parent le noeud parent
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 * Le noeud reflete ses enfants par rapport a cette etape.
	 */
	public AllNailsNode(final AllReinforcementsNode parent, final Stage stage) {
		super(ActivableSet.ALL_NAILS, parent, stage);
		// Only nails with no group become children; grouped nails appear under the reinforcement
		// groups node.
		for (final CompiledNail compiledNail: ProjectUtils.getProject().getCompiledReinforcements(CompiledNail.class)) {
			if (compiledNail.getGroup() == null) {
				addChild(new NailNode(compiledNail, this, stage));
			}
		}
	}
}
