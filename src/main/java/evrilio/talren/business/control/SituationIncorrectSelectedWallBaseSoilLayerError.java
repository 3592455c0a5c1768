/*
 * Reports an error when the shear soil layer selected for a local external wall calculation is not
 * among the soil layers found downstream of the wall and under it. This check runs only when the
 * subsoil is dimensioned from shear properties. Every case where the check does not apply passes
 * through an early exit.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallBaseSoilLayerData;
import evrilio.talren.business.WallBaseSoilLayerDataCalculator;
import evrilio.talren.business.WallBaseSoilLayerLocation;
import evrilio.talren.business.WallStabilityCalculationType;

public class SituationIncorrectSelectedWallBaseSoilLayerError extends AbstractCachedControl<ReadOnlySituation>
{
	public SituationIncorrectSelectedWallBaseSoilLayerError(ReadOnlySituation situation)
	{
		super(situation);
	}

	@Override
	protected boolean isPassedImpl()
	{
		boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (!wallCalculation)
			return true;

		if (controllable.getWallStabilityCalculationType() != WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION)
			return true;

		// Other subsoil dimensioning methods pass without looking at the selected layer.
		if (!controllable.getWallSubsoilDimensioningMethod().isFromShearProperties())
			return true;

		// An unselected layer passes; only a layer that has been chosen is checked.
		if (controllable.getWallSelectedShearSoilLayer() == null)
			return true;

		// Separate calculators compute layer data for the downstream zone and the zone under the
		// wall. The results are appended and reduced to distinct layers, then contains2 tests
		// whether the selected shear layer is among them.
		return WallBaseSoilLayerData.append(new WallBaseSoilLayerDataCalculator(controllable).compute(WallBaseSoilLayerLocation.DOWNSTREAM), new WallBaseSoilLayerDataCalculator(controllable).compute(WallBaseSoilLayerLocation.UNDER_THE_WALL)).getDistinctSoilLayers().contains2(controllable.getWallSelectedShearSoilLayer());
	}

	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("situation_couche_incorrecte_cisaillement_erreur");
	}
}
