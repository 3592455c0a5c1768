/*
 * Base for parameters that pair a variability provider with a descriptor and return both
 * unchanged.
 */
package evrilio.talren.business.variability;

import evrilio.common.Tools;

public abstract class AbstractParameter implements Parameter {

	protected final VariabilityProvider variabilityProvider;
	protected final ParameterDescriptor<? extends VariabilityProvider> descriptor;
	
	protected AbstractParameter(VariabilityProvider variabilityProvider, 
			ParameterDescriptor<? extends VariabilityProvider> descriptor) {
		this.variabilityProvider = variabilityProvider;
		this.descriptor = descriptor;
	}
	
	@Override
	public VariabilityProvider getVariabilityProvider() {
		return variabilityProvider;
	}
	
	@Override
	public ParameterDescriptor<? extends VariabilityProvider> getDescriptor() {
		return descriptor;
	}
	/**
	 * Unchecked cast: generics are erased, so nothing is checked at runtime; it lets getName
	 * accept the stored provider.
	 */
	@SuppressWarnings("unchecked")
	public ParameterDescriptor<VariabilityProvider> getDescriptor2() {
		return (ParameterDescriptor<VariabilityProvider>) descriptor;
	}
	
	@Override
	public String toString() {
		// Produces e.g. [ClassName "name"] followed by the descriptor's name for this provider,
		// passed through Tools.convertToPretty.
		return "[" + variabilityProvider.getClassName() + " \"" + variabilityProvider.getName() + "\"] " +
				Tools.convertToPretty(getDescriptor2().getName(variabilityProvider));
	}
	
}
