package evrilio.talren.business.control;

import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;

/**
 * <code>Control</code>
 * 
 */
public class SituationYieldDesignEmptyCenterAngleError extends AbstractCachedControl<ReadOnlySituation> {

  /**
   * constructeur
   */
  public SituationYieldDesignEmptyCenterAngleError(ReadOnlySituation situation) {
    // Requires a centre angle for a single-spiral scan, except where one of the early exits below
    // applies.
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    // logique: en version lt controles sans objet
    if (evrilio.talren.gui.Launcher.getLastGoodVersionType() == VersionType.LT
        && controllable.getCalculationMethod().isYieldDesign()) {
      return true;
    }
    // Controle n'ayant pas de sens dans un calcul de type soutenement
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
    // controle n'ayant de sens qu'en balayage en spirale simple
    if (controllable.getScanType() != ScanType.SINGLE_SPIRAL) {
      return true;
    }
    // controle sans objet si parametre etudie est la poussee
    if (controllable.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {
      return true;
    }
    // The check is on whether a value was entered, not on its value, so zero counts as entered.
    return (controllable.isCenterAngleEntered());
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return evrilio.common.Resource.getLabel("angle_au_centre_pas_saisie_erreur");
  }
}
