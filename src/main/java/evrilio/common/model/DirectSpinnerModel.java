package evrilio.common.model;

import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * DirectSpinnerModel is the base of the {@link SpinnerModel}s whose value is read from and
 * written to an object held elsewhere: a subclass gives the value and its neighbours, and calls
 * {@link #fireStateChanged()} when the value changes.<br>
 * Its value must never be {@code null}: the spinner's editor takes its class for the edited
 * values.<br>
 */
@SuppressWarnings("serial")
public abstract class DirectSpinnerModel extends DirectModel implements SpinnerModel {

	@Override
	public void addChangeListener(final ChangeListener l) {
		// EventListenerList ignores a null listener; a listener added twice is told twice.
		eventListenerList.add(ChangeListener.class, l);
	}

	@Override
	public void removeChangeListener(final ChangeListener l) {
		eventListenerList.remove(ChangeListener.class, l);
	}

	/**
	 * Informs the listeners that the value of this model has changed.<br>
	 */
	protected void fireStateChanged() {
		final ChangeEvent event = new ChangeEvent(this);
		// The listeners are read into an array first, so a listener removing itself in
		// stateChanged does not disturb the loop.
		for (final ChangeListener changeListener : eventListenerList.getListeners(ChangeListener.class)) {
			changeListener.stateChanged(event);
		}
	}
}
