/*
 * Finds parameter descriptors by reflection over ParameterDescriptor's public fields, and maps
 * between descriptors, their identifiers and their field names.
 */
package evrilio.talren.business.variability;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

public final class ParameterDescriptorUtils {

	private ParameterDescriptorUtils() { }

	/**
	 * Retourne les descriptions des paramètres pouvant être rendus variables.
	 */
	public static Sequence<ParameterDescriptor<? extends VariabilityProvider>> getVariableParameterDescriptors() {
		List2<ParameterDescriptor<? extends VariabilityProvider>> list = new SmartList<>();
		for (Field field : ParameterDescriptor.class.getFields()) {
            // Keeps only static final fields whose declared type is exactly ParameterDescriptor;
            // order follows getFields, which is unspecified.
            if (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers()) && 
            		field.getType().equals(ParameterDescriptor.class)) {
				// A field that cannot be read is skipped silently.
				try {
					@SuppressWarnings("unchecked")
					ParameterDescriptor<? extends VariabilityProvider> descriptor = (ParameterDescriptor<? extends VariabilityProvider>) field.get(null);
					list.add(descriptor);
				} catch (Exception e) { }
			}
		}
		return list.cloneSequence();
	}

	public static ParameterDescriptor<? extends VariabilityProvider> getVariableParameterDescriptor(String identifier) {
		// Rescans the fields on every call; null when no descriptor has an equal identifier.
		for (ParameterDescriptor<? extends VariabilityProvider> descriptor : getVariableParameterDescriptors()) {
			if (descriptor.getIdentifier().equals(identifier)) {
				return descriptor;
			}
		}
		return null;
	}

	public static String getIdentifier(ParameterDescriptor<? extends VariabilityProvider> descriptor) {
		try {
			for (Field field : ParameterDescriptor.class.getFields()) {
				// Compares by identity and returns the field's Java name; null when none matches
				// or any exception occurs.
				if (field.get(null) == descriptor) {
                    return field.getName();
				}
			}
			return null;
		} catch (Exception e) { return null; }
	}

}
