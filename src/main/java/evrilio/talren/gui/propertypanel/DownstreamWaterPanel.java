package evrilio.talren.gui.propertypanel;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallWaterSoilLayerDefinition;
import evrilio.talren.gui.chart.Chart;

/**
 * The downstream water property panel.
 */
public class DownstreamWaterPanel extends AbstractWaterPanel
{
	/**
	 * Constructor
	 * @param situationProvider supplies the current situation
	 */
	public DownstreamWaterPanel(Supplier<Situation> situationProvider)
	{
		// Water data is looked up again for whatever situation the supplier returns at the time of
		// use.
		super(situationProvider);
	}

	/**
	 * No chart is displayed for the downstream water.
	 */
	@Override
	protected Chart getChart()
	{
		// Returning null means this panel has no chart to display.
		return null;
	}

	/**
	 * Returns the method that can be used to retrieve water data for the current situation.
	 */
	@Override
	protected BiFunction<Situation, ReadOnlySoilLayer, WallWaterSoilLayerDefinition> getSoilLayerDefinitionProvider()
	{
		// Downstream water uses the passive earth pressure side definition for each soil layer.
		return Situation::getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer;
	}
}
