package evrilio.talren.business.control;

import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;

/**
 * <code>Control</code>
 * 
 */
public class SituationYieldDesignEmptyLeftInputIntervalPointError extends AbstractCachedControl<ReadOnlySituation> {

  /**
   * constructeur
   */
  public SituationYieldDesignEmptyLeftInputIntervalPointError(ReadOnlySituation situation) {
    // Requires both coordinates of the left input interval point; no check on the interval type is
    // made, so punctual intervals are also checked.
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    // logique : en version lt controles sans objet
    if (evrilio.talren.gui.Launcher.getLastGoodVersionType() == VersionType.LT
        && controllable.getCalculationMethod().isYieldDesign()) {
      return true;
    }
    // Controle n'ayant pas de sens dans un calcul de
    // type soutenement
    boolean isWallCalculation = ((controllable.getStage().getProject()
        .getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION) && controllable
        .getWallStabilityCalculationType().isWallCalculation());
    if (isWallCalculation) {
      return true;
    }
    // controle sans objet pour les methodes des tranches hors surface circulaire ultra manuelle
    if (controllable.getCalculationMethod().isSliceMethod()
        && controllable.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE) {
      return true;
    }
    // controle sans objet si parametre etudie est la poussee
    if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {
      return true;
    }
    // Both X and Y must be entered; only one of them fails, for example an X with no Y.
    return (controllable.isLeftInputIntervalPointXEntered() && controllable.isLeftInputIntervalPointYEntered());
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return evrilio.common.Resource.getLabel("x_gauche_intervalle_entree_pas_saisie_erreur");
  }
}
