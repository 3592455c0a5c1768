/*
 * Declares STY as the only variability result file extension.
 */
package evrilio.talren.business.result;

public enum VariabilityResultFileExtension implements ResultFileExtension {
    STY 
}
