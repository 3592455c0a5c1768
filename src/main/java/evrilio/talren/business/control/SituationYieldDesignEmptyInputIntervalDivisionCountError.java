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
public class SituationYieldDesignEmptyInputIntervalDivisionCountError extends
    AbstractCachedControl<ReadOnlySituation> {

  /**
   * constructeur
   */
  public SituationYieldDesignEmptyInputIntervalDivisionCountError(ReadOnlySituation situation) {
    // Requires a division count for the input interval whenever the interval is not punctual and
    // none of the exemptions apply.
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
    // controle n'ayant pas de sens si pas d'intervalle
    if (controllable.getInputIntervalType() == IntervalType.PUNCTUAL) {
      return true;
    }
    // controle sans objet si parametre etudie est la poussee
    if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {
      return true;
    }
    // This checks only that a count was entered; its size is not tested here.
    return (controllable.isInputIntervalDivisionCountEntered());
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return evrilio.common.Resource.getLabel("nombre_decoupage_intervalle_entree_pas_saisie_erreur");
  }
}
