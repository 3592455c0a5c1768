package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * Le noeud representant l'ensemble des LinearLoads
 * du projet ayant une incidence sur une etape donnee.
 *
 */
public class AllLinearLoadsNode extends AbstractParentActivationNode<CompiledLinearLoad> {
	/**
	 * Constructeur.
	 * @param parent le noeud parent
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 * Le noeud reflete ses enfants par rapport a cette etape.
	 */
	public AllLinearLoadsNode(final AllLoadsNode parent, final Stage stage) {
		super(ActivableSet.ALL_LINEAR_LOADS, parent, stage);
		// Linear loads that belong to a group are left out here and shown under the load groups
		// node.
		for (final CompiledLinearLoad compiledLinearLoad:
				ProjectUtils.getProject().getCompiledLoads(CompiledLinearLoad.class)) {
			if (compiledLinearLoad.getGroup() == null) {
				addChild(new LinearLoadNode(compiledLinearLoad, this, stage));
			}
		}
	}
}
