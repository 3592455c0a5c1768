package evrilio.talren.business;

/**
 * Marker interface.
 * 
 */

public interface AnchorWizardable {
}
