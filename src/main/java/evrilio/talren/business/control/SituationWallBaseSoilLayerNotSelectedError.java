package evrilio.talren.business.control;

import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallStabilityCalculationType;

/**
 * Controle que la couche choisie n'est pas indefinie lorsque le dimensionnement
 * se fait a partir des caracteristiques de cisaillement.
 * 
 */
public class SituationWallBaseSoilLayerNotSelectedError extends AbstractCachedControl<ReadOnlySituation> {

  /**
   * constructeur
   * 
   */
  public SituationWallBaseSoilLayerNotSelectedError(ReadOnlySituation situation) {
    // Only applies to a local external wall calculation sized from shear properties, where a soil
    // layer must have been chosen.
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    // Controle n'ayant pas de sens dans un calcul de type stabilite
    boolean isWallCalculation = ((controllable.getStage().getProject()
        .getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION) && controllable
        .getWallStabilityCalculationType().isWallCalculation());
    // Unlike the other situation controls, this one passes outside wall calculations and is
    // checked only inside them.
    if (!isWallCalculation) {
      return true;
    }
    // le controle ne fait sens que pour un calcul externe local
    if (controllable.getWallStabilityCalculationType() != WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {
      return true;
    }
    if (!controllable.getWallSubsoilDimensioningMethod().isFromShearProperties()) {
      return true; // le controle ne fait sens que dans le cas ou le dimensionnement se fait a partir des
                   // caracteristiques de cisaillement
    }
    // A null layer means no layer was chosen, and that fails the control.
    return controllable.getWallSelectedShearSoilLayer() != null;
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    return evrilio.common.Resource.getLabel("situation_couche_non_choisie_cisaillement_erreur");
  }
}
