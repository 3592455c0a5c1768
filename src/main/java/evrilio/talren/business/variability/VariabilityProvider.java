/*
 * Self-referencing generic bounds tie a provider type P to its restorator type R.
 */
package evrilio.talren.business.variability;

public interface VariabilityProvider<P extends VariabilityProvider<P, R>, R extends VariabilityProviderRestorator<P>>
		extends VariabilityProviderPrototype {

}
