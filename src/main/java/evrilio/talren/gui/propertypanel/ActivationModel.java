package evrilio.talren.gui.propertypanel;

import javax.swing.tree.DefaultTreeModel;

import evrilio.talren.business.Stage;

/**
 * Model of the activation tree of a stage: its root lists the polygons, walls, loads and
 * reinforcements of the project that the stage can enable or disable.
 */
public class ActivationModel extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * @param stage the stage whose activations the tree shows
	 */
	public ActivationModel(Stage stage) {
		// The whole tree hangs from a RootNode built for this stage.
		super(new RootNode(stage));
	}
}
