package evrilio.common.model;

import java.io.Serializable;

import javax.swing.event.EventListenerList;

/**
 * DirectModel is the base of the models directly associated with a Swing component: the data
 * of the model are the ones displayed and edited by the component, and the model informs its
 * listeners, kept in {@link #eventListenerList}, of each change.<br>
 */
@SuppressWarnings("serial")
public abstract class DirectModel implements Serializable {
	/**
	 * The listeners of this model, by listener type.
	 */
	protected final EventListenerList eventListenerList = new EventListenerList();
}
