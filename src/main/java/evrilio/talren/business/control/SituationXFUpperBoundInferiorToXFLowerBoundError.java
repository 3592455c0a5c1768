package evrilio.talren.business.control;

import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Control
 */
public class SituationXFUpperBoundInferiorToXFLowerBoundError extends AbstractCachedControl<ReadOnlySituation> {

  /**
   * constructeur
   */
  public SituationXFUpperBoundInferiorToXFLowerBoundError(ReadOnlySituation situation) {
    // Checks that the automatic xf search range is not empty or reversed.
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
    // With manual xf search the bounds are not used, so they are not compared.
    if (!controllable.getXFSearchType().isAutomatic()) {
      return true; // le controle ne fait sens que si la recherche est automatique
    }
    // Strictly greater: equal bounds fail, for example 5 and 5, while 5 and 6 pass.
    return (controllable.getXFUpperBound() > controllable.getXFLowerBound());
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return evrilio.common.Resource.getLabel("situation_xf_borne_haute_doit_etre_superieur_a_xf_borne_basse");
  }
}
