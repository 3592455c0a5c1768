package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * Le noeud representant l'ensemble des Strips
 * du projet ayant une incidence sur une etape donnee.
 *
 */
public class AllStripsNode extends AbstractParentActivationNode<CompiledStrip> {
	/**
	 * Constructeur.
	 * @param parent le noeud parent
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 * Le noeud reflete ses enfants par rapport a cette etape.
	 */
	public AllStripsNode(final AllReinforcementsNode parent, final Stage stage) {
		super(ActivableSet.ALL_STRIPS, parent, stage);
		// Strips with a group are skipped here; they show under the reinforcement groups node.
		for (final CompiledStrip compiledStrip: ProjectUtils.getProject().getCompiledReinforcements(CompiledStrip.class)) {
			if (compiledStrip.getGroup() == null) {
				addChild(new StripNode(compiledStrip, this, stage));
			}
		}
	}
}
