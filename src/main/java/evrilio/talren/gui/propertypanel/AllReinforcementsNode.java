package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * Le noeud representant l'ensemble des Reinforcements
 * du projet qui ont une incidence sur une etape donnee.
 *
 */
public class AllReinforcementsNode extends AbstractParentActivationNode<ActivableSet> {
	/**
	 * Constructeur.
	 * @param parent le noeud parent
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 * Le noeud reflete ses enfants par rapport a cette etape.
	 */
	public AllReinforcementsNode(final RootNode parent, final Stage stage) {
		super(ActivableSet.ALL_REINFORCEMENTS, parent, stage);
		// Each type node is added only if it has at least one ungrouped element, so the tree shows
		// no empty type branch.
		if (ProjectUtils.getProject().getCompiledReinforcements(CompiledNail.class)
				.stream()
				.anyMatch(e -> e.getGroup() == null)) {
			addChild(new AllNailsNode(this, stage));
		}
		if (ProjectUtils.getProject().getCompiledReinforcements(CompiledAnchor.class)
				.stream()
				.anyMatch(e -> e.getGroup() == null)) {
			addChild(new AllAnchorsNode(this, stage));
		}
		if (ProjectUtils.getProject().getCompiledReinforcements(CompiledStrip.class)
				.stream()
				.anyMatch(e -> e.getGroup() == null)) {
			addChild(new AllStripsNode(this, stage));
		}
		if (ProjectUtils.getProject().getCompiledReinforcements(CompiledStrut.class)
				.stream()
				.anyMatch(e -> e.getGroup() == null)) {
			addChild(new AllStrutsNode(this, stage));
		}
		// The groups node appears if any compiled reinforcement has a group, whatever its type.
		if (ProjectUtils.getProject().getCompiledReinforcements()
				.stream()
				.anyMatch(e -> e.getGroup() != null)) {
			addChild(new AllReinforcementGroupsNode(this, stage));
		}
	}
}
