/*
 * A parameter offered by a provider, checked against the situations of the provider's project and
 * looked up in the project's list of all available parameters; it can be wrapped into a
 * VariableParameter.
 */
package evrilio.talren.business.variability;

import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;

public class AvailableParameter extends AbstractParameter {

	public AvailableParameter(VariabilityProvider variabilityProvider, 
			ParameterDescriptor<? extends VariabilityProvider> descriptor) {
		super(variabilityProvider, descriptor);
	}
	
	/**
	 * Détermine si ce paramètre est utilisé comme paramètre variable par au moins une situation du projet.
	 */
	public boolean isVariableInSituations() {
		for (Stage stage : variabilityProvider.getProject().getStages()) {
			for (Situation situation : stage.getSituations()) {
				// The situation's wall type only counts when the project itself uses
				// WALL_CALCULATION.
				boolean wallPossible = stage.getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
				boolean wallCalculation = wallPossible &&
						situation.getWallStabilityCalculationType().isWallCalculation();
				// Skips wall-calculation situations and any situation not set to VARIABILITY
				// analysis.
				if (wallCalculation || situation.getParametricalAnalysis() != ParametricalAnalysis.VARIABILITY) continue;
				for (VariableParameter variableParameter : situation.getVariableParameters()) {
					// Matching is by identity of provider and descriptor, not by equals.
					if (variableParameter.getVariabilityProvider() == variabilityProvider &&
							variableParameter.getDescriptor() == descriptor) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static AvailableParameter findAvailableParameter(VariabilityProviderPrototype variabilityProvider, 
			ParameterDescriptor<? extends VariabilityProvider> descriptor) {
		// Returns the first entry whose provider and descriptor are the same instances as those
		// given, or null when none match.
		for (AvailableParameter availableParameter : variabilityProvider.getProject().getAllAvailableParameters()) {
			if (availableParameter.getVariabilityProvider() == variabilityProvider &&
					availableParameter.getDescriptor() == descriptor) {
				return availableParameter;
			}
		}
		return null;
	}
	public VariableParameter buildVariableParameter() {
		return new VariableParameter(this);
	}
	
}
