/*
 * Base for errors about a situation that concern one variable parameter, which is kept for
 * subclasses to check and report.
 */
package evrilio.talren.business.control;

import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.variability.VariableParameter;

public abstract class AbstractSituationVariabilityError extends AbstractCachedControl<ReadOnlySituation> {

	protected final VariableParameter variableParameter;
	
	protected AbstractSituationVariabilityError(final ReadOnlySituation situation, final VariableParameter variableParameter) {
		super(situation);
		this.variableParameter = variableParameter;
	}

}
