/*
 * Identifies a parameter by a variability provider paired with a descriptor.
 */
package evrilio.talren.business.variability;

public interface Parameter {

	VariabilityProvider getVariabilityProvider();

	ParameterDescriptor<? extends VariabilityProvider> getDescriptor();
	ParameterDescriptor<VariabilityProvider> getDescriptor2();

}
