package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReinforcementGroup;
import evrilio.talren.business.Stage;

/**
 * Le noeud representant l'ensemble des ReinforcementGroups
 * du projet ayant une incidence sur une etape donnee.
 *
 */
public class AllReinforcementGroupsNode extends AbstractParentActivationNode<ReinforcementGroup> {
	/**
	 * Constructeur.
	 * @param parent le noeud parent
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 * Le noeud reflete ses enfants par rapport a cette etape.
	 */
	public AllReinforcementGroupsNode(final AllReinforcementsNode parent, final Stage stage) {
		super(ActivableSet.ALL_REINFORCEMENT_GROUPS, parent, stage);
		// Groups are gathered from every reinforcement and made distinct, so a shared group yields
		// one child node.
		for (final ReinforcementGroup reinforcementGroup: ProjectUtils.getProject().getReinforcements().stream()
				.map(e -> e.getGroups())
				.flatMap(e -> e.stream())
				.distinct()
				.toArray(ReinforcementGroup[]::new)) {
			addChild(new ReinforcementGroupNode(reinforcementGroup, this, stage));
		}
	}
}
