package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * Le noeud representant l'ensemble des DistributedLoads
 * du projet ayant une incidence sur une etape donnee.
 *
 */
public class AllDistributedLoadsNode extends AbstractParentActivationNode<CompiledDistributedLoad> {
	/**
	 * Constructeur.
	 * @param parent le noeud parent
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 * Le noeud reflete ses enfants par rapport a cette etape.
	 */
	public AllDistributedLoadsNode(final AllLoadsNode parent, final Stage stage) {
		super(ActivableSet.ALL_DISTRIBUTED_LOADS, parent, stage);
		// Only distributed loads with no group are listed here; grouped ones sit under the load
		// groups node.
		for (final CompiledDistributedLoad compiledDistributedLoad:
				ProjectUtils.getProject().getCompiledLoads(CompiledDistributedLoad.class)) {
			if (compiledDistributedLoad.getGroup() == null) {
				addChild(new DistributedLoadNode(compiledDistributedLoad, this, stage));
			}
		}
	}
}
