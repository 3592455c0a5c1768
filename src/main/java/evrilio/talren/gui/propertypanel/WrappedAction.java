package evrilio.talren.gui.propertypanel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import evrilio.common.Common;

/**
 * Stands in for a component's ActionMap entry and forwards every Action method to the action it
 * replaced. Subclasses supply actionPerformed and can call invokeOriginalAction to run the
 * replaced behaviour.
 */
public abstract class WrappedAction implements Action {

	private final JComponent component;
	private Action originalAction;
	private Object actionKey;

	/**
	 * Constructor.
	 * @param component
	 *            the component whose action is replaced
	 * @param ks
	 *            the replaced keystroke
	 */
	public WrappedAction(final JComponent component, final KeyStroke ks) {
		this.component = component;
		// The keystroke must be bound in one of the component's input maps; an unbound keystroke
		// is rejected here rather than wrapping nothing.
		Object key = this.getKeyForActionMap(component, ks);
		if (key == null)
			throw new IllegalArgumentException("no input mapping for KeyStroke: " + ks);
		this.setActionForKey(key);
	}

	/**
	 * Constructor for wrapping an action that has no key stroke associated.
	 * @param component
	 *            the component for which the action is defined
	 * @param key
	 *            the key of the replaced action in <code>component</code>
	 */
	public WrappedAction(final JComponent component, final Object key) {
		this.component = component;
		this.setActionForKey(key);
	}

	/**
	 * Returns the key for the ActionMap for <code>component</code> for the <code>
	 * KeyStroke</code> <code>ks</code>.
	 * @param component
	 *            The component
	 * @param ks
	 *            The KeyStroke to look for
	 * @return The Action map key for <code>ks</code> in <code>component</code>,
	 *         null if not found
	 */
	private Object getKeyForActionMap(final JComponent component, final KeyStroke ks) {
		Object key;
		// Conditions 0 to 2 are WHEN_FOCUSED, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT and
		// WHEN_IN_FOCUSED_WINDOW. They are searched in that order, and the first binding found
		// wins.
		for (int i = 0; i < 3; i++) {
			InputMap inputMap = component.getInputMap(i);
			if (inputMap != null) {
				key = inputMap.get(ks);
				if (key != null)
					return key;
			}
		}
		return null;
	}

	/**
	 * Stores the original action for the given key and installs this wrapper in
	 * its place.
	 * @param key
	 *            the action key
	 */
	private void setActionForKey(final Object key) {

		// Set the action to be replaced
		this.actionKey = key;
		// The original must be read before install(), because install() overwrites this same
		// ActionMap entry. Reversing the order would store this wrapper as its own original. A
		// missing action is only logged, and the wrapper is installed anyway.
		this.originalAction = this.component.getActionMap().get(this.actionKey);

		if (this.originalAction == null) {
			Common.getLogger().warn("No action for action key in WrappedAction.setActionForKey(" + key + ")");
		}

		// Installs the actionPerformed method inside the InputMap-ActionMap for
		// the key defined above
		try {
			// Exceptions from install() are swallowed, so construction completes even when the
			// wrapper could not be put in place.
			this.install();
		} catch (Exception e) {
		}
	}

	/**
	 * Calls the original <code>actionPerformed</code> method.
	 * @param evt
	 *            The ActionEvent
	 */
	public void invokeOriginalAction(final ActionEvent evt) {
		if (this.originalAction == null) {
			Common.getLogger().warn("Action is null in WrappedAction.invokeOriginalAction(" + evt + ")");
		}
		try {
			// With no original action, the resulting exception is swallowed, so the call does
			// nothing beyond the warning above.
			this.originalAction.actionPerformed(evt);
		} catch (Exception e) {
		}
	}

	/**
	 * This method installs this wrapper in place of the original action, that is
	 * putting it into <code>this.component</code>'s <code>ActionMap</code>.
	 */
	public void install() {
		this.component.getActionMap().put(this.actionKey, this);
	}

	/**
	 * Restores the original action previously stored in <code>ActionMap</code>
	 */
	public void unInstall() {
		// If the original was null, ActionMap.put with a null value removes the key's binding
		// instead of restoring one.
		this.component.getActionMap().put(this.actionKey, this.originalAction);
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////
	// //////// REDIRECTING METHODS SO THAT THIS WRAPPER BEHAVES JUST LIKE THE
	// "ORIGINAL" ACTION.
	// //////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		if (this.originalAction == null) {
			Common.getLogger().warn("Action is null in WrappedAction.addPropertyChangeListener(" + listener + ")");
		}
		try {
			this.originalAction.addPropertyChangeListener(listener);
		} catch (Exception e) {
		}
	}

	@Override
	public Object getValue(final String key) {
		if (this.originalAction == null) {
			Common.getLogger().warn("Action is null in WrappedAction.getValue(" + key + ")");
		}
		try {
			// Returns null for every key when there is no original action.
			return this.originalAction.getValue(key);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		if (this.originalAction == null) {
			Common.getLogger().warn("Action is null in WrappedAction.isEnabled()");
		}
		try {
			// Reports disabled when there is no original action.
			return this.originalAction.isEnabled();
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void putValue(final String key, final Object newValue) {
		if (this.originalAction == null) {
			Common.getLogger().warn("Action is null in WrappedAction.putValue(" + key + "," + newValue + ")");
		}
		try {
			this.originalAction.putValue(key, newValue);
		} catch (Exception e) {
		}
	}

	@Override
	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		if (this.originalAction == null) {
			Common.getLogger().warn("Action is null in " + "WrappedAction.removePropertyChangeListener(" + listener + ")");
		}
		try {
			this.originalAction.removePropertyChangeListener(listener);
		} catch (Exception e) {
		}
	}

	@Override
	public void setEnabled(final boolean newValue) {
		if (this.originalAction == null) {
			Common.getLogger().warn("Action is null in WrappedAction.setEnabled(" + newValue + ")");
		}
		try {
			this.originalAction.setEnabled(newValue);
		} catch (Exception e) {
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// ///////ADDITIONAL METHODS SPECIFIC TO THE "ABSTRACT ACTION" DEFINITION.
	// ///////SIMILARLY TO THE MAIN METHODS DEFINED ABOVE REDIRECTED FROM THE
	// ///////REPLACED ACTION.
	// ///////////////////////////////////////////////////////////////////////////

	public Object[] getKeys() {
		// Keys and listeners can only be read from an AbstractAction. For any other original this
		// returns null, not an empty array.
		if (this.originalAction instanceof AbstractAction) {
			AbstractAction absAction = (AbstractAction) this.originalAction;
			return absAction.getKeys();
		}
		return null;
	}

	public PropertyChangeListener[] getPropertyChangeListeners() {
		if (this.originalAction instanceof AbstractAction) {
			AbstractAction absAction = (AbstractAction) this.originalAction;
			return absAction.getPropertyChangeListeners();
		}
		return null;
	}
}
