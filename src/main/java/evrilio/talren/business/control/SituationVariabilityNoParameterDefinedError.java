/*
 * Error-level control that fails when a situation set up for variability analysis has no variable
 * parameters. Wall calculations and any other parametrical analysis pass without the count being
 * read. The message is a fixed localized label.
 */
package evrilio.talren.business.control;

import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * <code>Control</code>
 * 
 * 
 */
public class SituationVariabilityNoParameterDefinedError extends AbstractCachedControl<ReadOnlySituation> {

  public SituationVariabilityNoParameterDefinedError(ReadOnlySituation situation) {
    super(situation);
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
    // One or more parameters passes, and zero fails.
    return (controllable.getVariableParameterCount() > 0);
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return evrilio.common.Resource.getLabel("pas_de_parametres_variables");
  }
}
