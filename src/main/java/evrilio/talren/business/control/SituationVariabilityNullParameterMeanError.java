/*
 * Error-level control on one variable parameter of a situation: under variability analysis it
 * fails when that parameter's initial mean is exactly zero. The constructor hands the situation
 * and parameter to the shared variability base class, which the check then reads as controllable
 * and variableParameter. The wall and analysis-type tests run first, so the parameter is read only
 * when both let the check through.
 */
package evrilio.talren.business.control;

import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.variability.VariableParameter;

/**
 * Control
 */
public class SituationVariabilityNullParameterMeanError extends
    AbstractSituationVariabilityError {

  /**
   * constructeur
   */
  public SituationVariabilityNullParameterMeanError(ReadOnlySituation situation, VariableParameter variableParameter) {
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
      return true;
    }
    // Only an exact zero fails; any other value, negative included, passes.
    return variableParameter.getInitialMean() != 0; 
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    // The array holds the placeholder token %p followed by its replacement, the parameter's
    // toString, so the message names the offending parameter.
    return evrilio.common.Resource.getLabel("parametre_variable_moyenne_nulle",
        new String[] { "%p", variableParameter.toString() });
  }
}
