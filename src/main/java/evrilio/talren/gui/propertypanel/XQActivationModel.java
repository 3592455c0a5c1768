package evrilio.talren.gui.propertypanel;

import javax.swing.tree.DefaultTreeModel;

import evrilio.talren.business.Situation;

/**
 * Model of the XQ activation tree of a situation: the loads enabled in its stage that the
 * situation can take into account for XQ.
 */
public class XQActivationModel extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * @param situation the situation whose XQ activations the tree shows
	 */
	public XQActivationModel(Situation situation) {
		// The root is built from the situation once, when the model is made, and every node of the
		// tree hangs under it.
		super(new XQRootNode(situation));
	}
}
