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
public class SituationYieldDesignEmptyOutputIntervalDivisionCountError extends
    AbstractCachedControl<ReadOnlySituation> {

  /**
   * constructeur
   */
  public SituationYieldDesignEmptyOutputIntervalDivisionCountError(ReadOnlySituation situation) {
    // Requires a division count for the output interval when that interval is not punctual.
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    // Logique : en version lt controles sans objet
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
    // controle n'ayant pas de sens si pas d'intervalle
    if (controllable.getOutputIntervalType() == IntervalType.PUNCTUAL) {
      return true;
    }
    // controle sans objet si parametre etudie est la poussee
    if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {
      return true;
    }
    // Only that a value was entered is tested, not its value.
    return (controllable.isOutputIntervalDivisionCountEntered());
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return evrilio.common.Resource.getLabel("nombre_decoupage_intervalle_sortie_pas_saisie_erreur");
  }
}
