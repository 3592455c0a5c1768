package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * Le noeud representant l'ensemble des Anchors
 * du projet ayant une incidence sur une etape donnee.
 *
 */
public class AllAnchorsNode extends AbstractParentActivationNode<CompiledAnchor> {
	/**
	 * Constructeur.
	 * @param parent le noeud parent
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 * Le noeud reflete ses enfants par rapport a cette etape.
	 */
	public AllAnchorsNode(final AllReinforcementsNode parent, final Stage stage) {
		super(ActivableSet.ALL_ANCHORS, parent, stage);
		// Only anchors with no group become children here; grouped ones appear under the
		// reinforcement groups node.
		for (final CompiledAnchor compiledAnchor: ProjectUtils.getProject().getCompiledReinforcements(CompiledAnchor.class)) {
			if (compiledAnchor.getGroup() == null) {
				addChild(new AnchorNode(compiledAnchor, this, stage));
			}
		}
	}
}
