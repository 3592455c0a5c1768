package evrilio.talren.business;

/**
 * Marker interface for nails supporting wizard operations.
 */
public interface NailWizardable {
}
