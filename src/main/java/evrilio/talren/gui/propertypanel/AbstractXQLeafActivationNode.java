/*
 * Leaf level of a situation's activation tree: isLeaf always returns true, so addChild always
 * throws, and the parent must be an ActivableSet node.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.ActivablePrototype;
import evrilio.talren.business.Situation;

public abstract class AbstractXQLeafActivationNode<A extends ActivablePrototype>
		extends AbstractXQActivationNode<A, NullActivable> {

	public AbstractXQLeafActivationNode(A activable, AbstractXQActivationNode<ActivableSet, A> parent, Situation situation) {
		super(activable, parent, situation);
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

}
