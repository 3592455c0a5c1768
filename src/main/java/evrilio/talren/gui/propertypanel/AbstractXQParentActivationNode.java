/*
 * Inner level of a situation's activation tree, holding an ActivableSet under which child nodes of
 * type C are added. Its tri-state is recomputed from the children on every call, and iterating it
 * passes the iteration on to those children without keeping any state of its own.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.ActivablePrototype;
import evrilio.talren.business.Situation;

public abstract class AbstractXQParentActivationNode<C extends ActivablePrototype>
		extends AbstractXQActivationNode<ActivableSet, C> {

	public AbstractXQParentActivationNode(
			ActivableSet activableSet,
			AbstractXQActivationNode<?, ActivableSet> parent, Situation situation) {
		super(activableSet, parent, situation);
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	/**
	 * Renvoie l'état de sélection.
	 * @return Selected, Deselected ou Indeterminate
	 */
	@Override
	protected TristateState getState() {
		boolean selected = false;
		boolean deselected = false;

		// A SELECTED or DESELECTED child sets its own flag, and both flags together give
		// INDETERMINATE; an INDETERMINATE child sets both and ends the loop. A node with no
		// children sets neither flag and reports DESELECTED.
		for (int i = 0; i < getChildCount(); i++) {
			TristateState tristateState = ((AbstractXQActivationNode)getChildAt(i)).getState();
			if (tristateState == TristateState.INDETERMINATE) {
				selected = true;
				deselected = true;
				break;
			}
			if (tristateState == TristateState.DESELECTED)
				deselected = true;
			if (tristateState == TristateState.SELECTED)
				selected = true;
		}

		if (selected && deselected)
			return TristateState.INDETERMINATE;
		if (selected)
			return TristateState.SELECTED;
		return TristateState.DESELECTED;
	}

	protected void iterateState() {
		final TristateState currentState = getState();
		final boolean findNextState = (currentState != TristateState.DESELECTED) &&
				(currentState != TristateState.SELECTED);
		final TristateState nextState =	TristateState.SELECTED;
		// In the mixed case, children already SELECTED are left alone and each other child is
		// iterated; otherwise every child is iterated once.
		if (findNextState) {
			for (int i = 0; i < getChildCount(); i++) {
				final AbstractXQActivationNode<C,?> child = (AbstractXQActivationNode<C,?>)getChildAt(i);
				if (child.getState() != nextState) {
					child.iterateState();
				}
			}
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				((AbstractXQActivationNode)getChildAt(i)).iterateState();
			}
		}
	}

}
