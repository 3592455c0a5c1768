package evrilio.talren.business.control;

import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Control
 */
public class SituationXQAndXAIncompatibilityError extends AbstractCachedControl<ReadOnlySituation> {

  /**
   * constructeur
   */
  public SituationXQAndXAIncompatibilityError(ReadOnlySituation situation) {
    // Checks that an XQ parametric analysis is not combined with automatic xa search in a seismic,
    // non-slice situation.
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
    if (controllable.getCalculationMethod().isSliceMethod()) {
      return true; // controle sans objet pour les methodes des tranches
    }
    if (!controllable.isSeismicCharacteristicsDefined()) {
      return true; // le controle ne fait sens que si les caracteristiques sismiques sont actives
    }
    // L'analyse XQ et xa automatique est une incompatibilite
    return (controllable.getParametricalAnalysis() != ParametricalAnalysis.XQ || !controllable
        .isAutomaticSearchOfDestabilizingAcceleration());
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return evrilio.common.Resource.getLabel("incompatibilite_xq_xa_erreur");
  }
}
