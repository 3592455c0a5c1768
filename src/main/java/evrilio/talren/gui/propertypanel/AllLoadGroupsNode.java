package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.LoadGroup;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * Le noeud representant l'ensemble des LoadGroups
 * du projet ayant une incidence sur une etape donnee.
 *
 */
public class AllLoadGroupsNode extends AbstractParentActivationNode<LoadGroup> {
	/**
	 * Constructeur.
	 * @param parent le noeud parent
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 * Le noeud reflete ses enfants par rapport a cette etape.
	 */
	public AllLoadGroupsNode(final AllLoadsNode parent, final Stage stage) {
		super(ActivableSet.ALL_LOAD_GROUPS, parent, stage);
		// Groups are gathered from every load and made distinct, so a group shared by several
		// loads gives only one child node.
		for (final LoadGroup loadGroup: ProjectUtils.getProject().getLoads().stream()
				.map(e -> e.getGroups())
				.flatMap(e -> e.stream())
				.distinct()
				.toArray(LoadGroup[]::new)) {
			addChild(new LoadGroupNode(loadGroup, this, stage));
		}
	}
}
