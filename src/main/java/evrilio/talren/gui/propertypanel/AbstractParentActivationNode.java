/*
 * Inner level of a stage's activation tree, holding an ActivableSet under which child nodes of
 * type C may be added. Its tri-state is derived from the children each time it is asked, and
 * cycling it pushes the iteration down to those children without storing any state of its own.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.ActivablePrototype;
import evrilio.talren.business.Stage;

public abstract class AbstractParentActivationNode<C extends ActivablePrototype>
		extends AbstractActivationNode<ActivableSet, C> {

	public AbstractParentActivationNode(
			ActivableSet activableSet,
			AbstractActivationNode<?, ActivableSet> parent, Stage stage) {
		super(activableSet, parent, stage);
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

		// SELECTED and DESELECTED children each set one flag, and both together give
		// INDETERMINATE; an INDETERMINATE child sets both and stops the scan. With no children
		// neither flag is set, so the result is DESELECTED.
		for (int i = 0; i < getChildCount(); i++) {
			TristateState tristateState = ((AbstractActivationNode)getChildAt(i)).getState();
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
		// When mixed, children already SELECTED are skipped and each other child is iterated; when
		// uniform, every child is iterated once.
		if (findNextState) {
			for (int i = 0; i < getChildCount(); i++) {
				final AbstractActivationNode<C,?> child = (AbstractActivationNode<C,?>)getChildAt(i);
				if (child.getState() != nextState) {
					child.iterateState();
				}
			}
		} else {
			for (int i = 0; i < getChildCount(); i++) {
				((AbstractActivationNode)getChildAt(i)).iterateState();
			}
		}
	}

}
