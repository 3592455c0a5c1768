/*
 * Error-level control on one variable parameter: under variability analysis it fails when the
 * parameter's variation coefficient is exactly zero. Wall calculations and other parametrical
 * analyses pass before the parameter is ever read. The situation and parameter are stored by the
 * shared variability base class and reached here as controllable and variableParameter. The check
 * order and the message built from the parameter's text match the initial-mean control.
 */
package evrilio.talren.business.control;

import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.variability.VariableParameter;

/**
 * <code>Control</code>
 * 
 */
public class SituationVariabilityNullParameterVariationCoefficientError extends AbstractSituationVariabilityError {

  /**
   * constructeur
   */
  public SituationVariabilityNullParameterVariationCoefficientError(ReadOnlySituation situation,
      VariableParameter variableParameter) {
    super(situation, variableParameter);
  }

  @Override
  protected boolean isPassedImpl() {
    // Controle n'ayant pas de sens dans un calcul de type soutenement
    boolean isWallCalculation = ((controllable.getStage().getProject()
        .getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION) && controllable
        .getWallStabilityCalculationType().isWallCalculation());
    if (isWallCalculation) {
      return true;
    }
    if (controllable.getParametricalAnalysis() != ParametricalAnalysis.VARIABILITY) {
      return true; // controle sans objet si analyse parametrique <> variabilite
    }
    // Only an exact zero fails; a negative coefficient still passes.
    return this.variableParameter.getVariationCoefficient() != 0;
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    // The placeholder %p is paired with the parameter's toString so the message identifies which
    // parameter has the zero coefficient.
    return evrilio.common.Resource.getLabel("parametre_variable_coefficient_variation_nul",
        new String[] { "%p", this.variableParameter.toString() });
  }
}
