/*
 * Leaf level of a stage's activation tree: isLeaf is fixed to true, so addChild always throws, and
 * the parent must be an ActivableSet node.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.ActivablePrototype;
import evrilio.talren.business.Stage;

public abstract class AbstractLeafActivationNode<A extends ActivablePrototype>
		extends AbstractActivationNode<A, NullActivable> {

	public AbstractLeafActivationNode(A activable, AbstractActivationNode<ActivableSet, A> parent, Stage stage) {
		super(activable, parent, stage);
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

}
