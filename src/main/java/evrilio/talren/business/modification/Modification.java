/*
 * Describes one change; by default conservate answers false for every conservation type.
 */
package evrilio.talren.business.modification;

public interface Modification {
    default boolean conservate(ResultConservationType resultConservationType) {
        return false;
    }
}
