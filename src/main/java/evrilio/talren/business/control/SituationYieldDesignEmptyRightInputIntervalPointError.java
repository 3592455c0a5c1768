package evrilio.talren.business.control;

import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;

/**
 * <code>Control</code>
 * 
 */
public class SituationYieldDesignEmptyRightInputIntervalPointError extends AbstractCachedControl<ReadOnlySituation> {
  /**
   * constructeur
   */
  public SituationYieldDesignEmptyRightInputIntervalPointError(ReadOnlySituation situation) {
    // Requires both coordinates of the right input interval point, but only when the input
    // interval is not punctual; the left point control has no such exemption.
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
    if ((controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION)
        && controllable.getWallStabilityCalculationType().isWallCalculation()) {
      return true;
    }
    // controle sans objet pour les methodes des tranches hors surface circulaire ultra manuelle
    if (controllable.getCalculationMethod().isSliceMethod()
        && controllable.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE) {
      return true;
    }
    // controle sans objet s'il n'y a pas d'intervalle
    if (controllable.getInputIntervalType() == IntervalType.PUNCTUAL) {
      return true;
    }
    // controle sans objet si parametre etudie est la poussee
    if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {
      return true;
    }
    // X and Y must both be entered for the control to pass.
    return (controllable.isRightInputIntervalPointXEntered() && controllable.isRightInputIntervalPointYEntered());
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return evrilio.common.Resource.getLabel("x_droite_intervalle_entree_pas_saisie_erreur");
  }
}
