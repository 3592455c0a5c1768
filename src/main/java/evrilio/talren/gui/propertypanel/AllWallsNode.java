package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.Wall;

/**
 * Le noeud representant l'ensemble des Walls du
 * projet ayant une incidence sur une etape donnee.
 *
 */
public class AllWallsNode extends AbstractParentActivationNode<Wall> {
	/**
	 * Constructeur.
	 * @param parent le noeud parent.
	 * @param stage l'etape a laquelle se rapporte l'incidence.
	 * Le noeud reflete ses enfants par rapport a cette etape.
	 */
	public AllWallsNode(final RootNode parent, final Stage stage) {
		super(ActivableSet.ALL_WALLS, parent, stage);
		// Every wall gets a child with no filter, since walls have no groups in this tree.
		for (final Wall wall: ProjectUtils.getProject().getWalls()) {
			addChild(new WallNode(wall, this, stage));
		}
	}
}
