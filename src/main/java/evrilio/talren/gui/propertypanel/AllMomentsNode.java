package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * Le noeud representant l'ensemble des Moments
 * du projet ayant une incidence sur une etape donnee.
 *
 */
public class AllMomentsNode extends AbstractParentActivationNode<CompiledMoment> {
	/**
	 * Constructeur.
	 * @param parent le noeud parent
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 * Le noeud reflete ses enfants par rapport a cette etape.
	 */
	public AllMomentsNode(final AllLoadsNode parent, final Stage stage) {
		super(ActivableSet.ALL_MOMENTS, parent, stage);
		// Moments with a group are skipped here and shown under the load groups node.
		for (final CompiledMoment compiledMoment:
				ProjectUtils.getProject().getCompiledLoads(CompiledMoment.class)) {
			if (compiledMoment.getGroup() == null) {
				addChild(new MomentNode(compiledMoment, this, stage));
			}
		}
	}
}
