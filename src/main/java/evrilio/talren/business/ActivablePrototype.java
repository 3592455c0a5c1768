package evrilio.talren.business;

/**
 * Classes implementing this interface are themselves Activable objects or
 * modifications on Activable objects<br>
 * An Activable object has a {@link Situation} as holder but a
 * modificationActivable is not initially attached to a Situation.
 */
public interface ActivablePrototype {
	/**
	 * @return the name to use for this activable prototype
	 */
	String getActivableName();
}
