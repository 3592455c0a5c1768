package evrilio.talren.business;

/**
 * A strut (real or virtual).
 */
public interface Strut extends ReadOnlyStrut, Reinforcement {}
