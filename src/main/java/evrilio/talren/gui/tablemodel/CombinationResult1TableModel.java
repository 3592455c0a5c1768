/*
 * Builds the weight rows of a situation for one CombinationResult1: the base area, the weight of
 * soil above the base and the weight of soil after works. Each row is a ResultLine bound to a
 * getter of the result. Unlike the models based on CombinationResult2, there is no summary flag,
 * so the labels are fixed keys.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Partie poids de la situation
 * 
 */
public class CombinationResult1TableModel extends AbstractCombinationResult1TableModel {

	/**
	 * Constructeur
	 * 
	 * @param situation         situation manipulee
	 * @param combinationResult résultat de la combinaison
	 */
	public CombinationResult1TableModel(Situation situation, CombinationResult1 combinationResult) {
		super(situation, combinationResult);
	}

	@Override
	protected void supplyLines() {
		// The area uses METER_FORMATTER, but its unit comes from the surface-per-meter string of
		// the project's unit system.
		this.lines.add(new ResultLine(Resource.getLabel("a"), 
										this.combinationResult::getA, 
										PropertyPanel.METER_FORMATTER, 
										this.situation.getStage().getProject().getUnitSystem().getSurfacePerMeterUnitString(), 
										Resource.getLabel("surface_base_mur")));

		// q_0 is shown in force per square length and r_0 below in force per length. Both use the
		// project's unit-dependent formatter.
		this.lines.add(new ResultLine(Resource.getLabel("q_0"), 
										this.combinationResult::getQ0, 
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()), 
										this.situation.getStage().getProject().getUnitSystem().getForcePerSquareLengthUnitString(), 
										Resource.getLabel("poids_terres_au_dessus_base")));

		this.lines.add(new ResultLine(Resource.getLabel("r_0"), 
										this.combinationResult::getR0, 
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()), 
										this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(), 
										Resource.getLabel("poids_terres_apres_travaux")));
	}
}
