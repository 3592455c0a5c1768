package evrilio.talren.business.control;

import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

/**
 * Control
 */
public class SituationXFAndXAIncompatibilityError extends AbstractCachedControl<ReadOnlySituation> {

  /**
   * constructeur
   */
  public SituationXFAndXAIncompatibilityError(ReadOnlySituation situation) {
    // Checks that automatic xf search and automatic xa search are not both on for a seismic
    // situation solved by a non-slice method.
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
    // Slice methods skip this control even when seismic characteristics are set.
    if (controllable.getCalculationMethod().isSliceMethod()) {
      return true; // controle sans objet pour les methodes des tranches
    }
    if (!controllable.isSeismicCharacteristicsDefined()) {
      return true; // le controle ne fait sens que si les caracteristiques sismiques sont actives
    }
    // Activer xf automatique et xa automatique est une incompatibilite
    return (!controllable.getXFSearchType().isAutomatic() || !controllable.isAutomaticSearchOfDestabilizingAcceleration());
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return evrilio.common.Resource.getLabel("incompatibilite_xf_xa_erreur");
  }
}
