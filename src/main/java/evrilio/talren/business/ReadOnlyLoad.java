package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.common.Serialed;
import evrilio.talren.business.control.Controllable;

/**
 * Unmodifiable load of the project, which can belong to load groups.
 */
public interface ReadOnlyLoad extends GeneralLoad, Serialed, Controllable, ReadOnlyCommentable {
	
	/**
	 * Return the project of the current load.
	 *
	 * @return the project of the current load.
	 */
	@Override
	Project getProject();
	
	/**
	 * Return the load groups linked to the current load.
	 *
	 * @return the sequence of the load groups linked to the load.
	 */
	Sequence<? extends ReadOnlyLoadGroup> getGroups();

}
