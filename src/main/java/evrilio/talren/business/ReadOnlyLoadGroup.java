package evrilio.talren.business;

import evrilio.common.Serialed;

/**
 * Unmodifiable group of loads.
 */
public interface ReadOnlyLoadGroup extends Serialed, ActivablePrototype, LoadSignature {
	
	/**
	 * Return the project of the current group.
	 *
	 * @return the project of the current group.
	 */
	ReadOnlyProject getProject();
	
	/**
	 * Return the signature of the current {@link ReadOnlyLoadGroup}.
	 *
	 * @return the signature of the group.
	 */
	LoadSignature getSignature();
	
}
