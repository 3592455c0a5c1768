package evrilio.talren.business.control;

import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Control
 */
public class SituationXTAndXAIncompatibilityError extends AbstractCachedControl<ReadOnlySituation> {

  /**
   * constructeur
   */
  public SituationXTAndXAIncompatibilityError(ReadOnlySituation situation) {
    // Same rule for nail head stress analysis, but with no slice-method exemption, so it also
    // applies to slice methods.
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    // Controle n'ayant pas de sens dans un calcul de type
    // soutenement
    boolean isWallCalculation = ((controllable.getStage().getProject()
        .getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION) && controllable
        .getWallStabilityCalculationType().isWallCalculation());
    if (isWallCalculation) {
      return true;
    }
    if (!controllable.isSeismicCharacteristicsDefined()) {
      return true; // le controle ne fait sens que si les caracteristiques sismiques sont actives
    }
    // L'analyse XT et xa automatique est une incompatibilite
    return (controllable.getParametricalAnalysis() != ParametricalAnalysis.NAIL_HEAD_STRESS || !controllable
        .isAutomaticSearchOfDestabilizingAcceleration());
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return evrilio.common.Resource.getLabel("incompatibilite_xt_xa_erreur");
  }
}
