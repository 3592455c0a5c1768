/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package evrilio.talren.business;

public interface SoilAction {
}
