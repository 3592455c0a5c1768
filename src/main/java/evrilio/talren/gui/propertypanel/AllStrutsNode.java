package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * Le noeud representant l'ensemble des Struts
 * du projet ayant une incidence sur une etape donnee.
 *
 */
public class AllStrutsNode extends AbstractParentActivationNode<CompiledStrut> {
	/**
	 * Constructeur.
	 * @param parent le noeud parent
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 * Le noeud reflete ses enfants par rapport a cette etape.
	 */
	public AllStrutsNode(final AllReinforcementsNode parent, final Stage stage) {
		super(ActivableSet.ALL_STRUTS, parent, stage);
		// Struts with a group are skipped here; they show under the reinforcement groups node.
		for (final CompiledStrut compiledStrut: ProjectUtils.getProject().getCompiledReinforcements(CompiledStrut.class)) {
			if (compiledStrut.getGroup() == null) {
				addChild(new StrutNode(compiledStrut, this, stage));
			}
		}
	}
}
