package evrilio.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.event.EventListenerList;

/**
 * A {@link ButtonGroup} that informs its {@link ActionListener}s each time one of its buttons is
 * selected, by the user (even a click on the button already selected) or by the program. A button
 * selected before it is added to the group informs nobody.<br>
 * The event's source is the selected button, so the listener can find it, and
 * {@link #getButtons()} gives all the buttons.<br>
 */
@SuppressWarnings("serial")
public class ListenableButtonGroup extends ButtonGroup {
	/**
	 * The listeners of the selections.
	 */
	private final EventListenerList listenerList = new EventListenerList();
	/**
	 * Whether a selection is in progress: selecting a button calls
	 * {@link #setSelected(ButtonModel, boolean)} again from the button's model, and only the
	 * outermost call informs the listeners, once the selection is complete.
	 */
	private boolean selecting;

	/**
	 * Constructs an empty group.<br>
	 */
	public ListenableButtonGroup() {
		super();
	}

	/**
	 * Adds a listener informed of each selection of a button of this group.<br>
	 *
	 * @param actionListener
	 *            the listener to add
	 */
	public void addActionListener(final ActionListener actionListener) {
		listenerList.add(ActionListener.class, actionListener);
	}

	/**
	 * Removes a listener of the selections.<br>
	 *
	 * @param actionListener
	 *            the listener to remove
	 */
	public void removeActionListener(final ActionListener actionListener) {
		listenerList.remove(ActionListener.class, actionListener);
	}

	/**
	 * Retrieves the listeners of the selections.<br>
	 *
	 * @return the listeners of the selections, in the order they were added
	 */
	public ActionListener[] getActionListeners() {
		return listenerList.getListeners(ActionListener.class);
	}

	/**
	 * Retrieves the buttons of this group.<br>
	 *
	 * @return a copy of the list of the buttons, in the order they were added
	 */
	public List<AbstractButton> getButtons() {
		// A copy, so callers can neither add nor remove buttons of the group through it.
		return new ArrayList<AbstractButton>(buttons);
	}

	@Override
	public void setSelected(final ButtonModel m, final boolean b) {
		// This is the nested call made from the button's model. It passes through without
		// informing anyone, because the selection is not complete yet.
		if (selecting) {
			super.setSelected(m, b);
			return;
		}
		selecting = true;
		// try/finally: if a model listener throws, selecting is still reset; left true, it would
		// silence every later selection.
		try {
			super.setSelected(m, b);
		} finally {
			selecting = false;
		}
		// A click on the button already selected asks for its deselection, which the group
		// refuses: it still counts as a selection.
		if (m != null && isSelected(m)) {
			// Called after selecting is reset, so a listener that selects another button is
			// informed normally. A null model, or a deselection that the group accepted, informs
			// nobody.
			fireActionPerformed(m);
		}
	}

	/**
	 * Informs the listeners that the button of the given model is selected.<br>
	 *
	 * @param model
	 *            the model of the selected button
	 */
	private void fireActionPerformed(final ButtonModel model) {
		AbstractButton source = null;
		for (final AbstractButton button : buttons) {
			// Models are compared by identity, and the first button added with this model becomes
			// the source.
			if (button.getModel() == model) {
				source = button;
				break;
			}
		}
		// A model matching no button of this group informs nobody.
		if (source == null) {
			return;
		}
		final ActionEvent event = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, source.getActionCommand());
		// getListeners returns a new array, so a listener may add or remove listeners during this
		// loop.
		for (final ActionListener actionListener : getActionListeners()) {
			actionListener.actionPerformed(event);
		}
	}
}
