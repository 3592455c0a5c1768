package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * Le noeud representant l'ensemble des Loads
 * du projet qui ont une incidence sur une etape donnee.
 *
 */
public class AllLoadsNode extends AbstractParentActivationNode<ActivableSet> {
	/**
	 * Constructeur.
	 * @param parent le noeud parent
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 * Le noeud reflete ses enfants par rapport a cette etape.
	 */
	public AllLoadsNode(final RootNode parent, final Stage stage) {
		super(ActivableSet.ALL_LOADS, parent, stage);
		// Each sub-node is added only when it would have at least one ungrouped child, so no empty
		// branch shows in the tree.
		if (ProjectUtils.getProject().getCompiledLoads(CompiledDistributedLoad.class)
				.stream()
				.anyMatch(e -> e.getGroup() == null)) {
			addChild(new AllDistributedLoadsNode(this, stage));
		}
		if (ProjectUtils.getProject().getCompiledLoads(CompiledLinearLoad.class)
				.stream()
				.anyMatch(e -> e.getGroup() == null)) {
			addChild(new AllLinearLoadsNode(this, stage));
		}
		if (ProjectUtils.getProject().getCompiledLoads(CompiledMoment.class)
				.stream()
				.anyMatch(e -> e.getGroup() == null)) {
			addChild(new AllMomentsNode(this, stage));
		}
		// The groups node appears as soon as any compiled load has a group, whatever its type.
		if (ProjectUtils.getProject().getCompiledLoads()
				.stream()
				.anyMatch(e -> e.getGroup() != null)) {
			addChild(new AllLoadGroupsNode(this, stage));
		}
	}
}
