package evrilio.talren.business;

/**
 * Marker subtype of ReadOnlyReinforcement that adds no members of its own.
 */
public interface ReadOnlyStrut extends ReadOnlyReinforcement {}
