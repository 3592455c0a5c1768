/*
 * Builds the limit-earth-pressure rows for one CombinationResult1 as sixteen ResultLine entries in
 * a fixed order. Geometry comes first (width, embedment, height and equivalent embedment depth),
 * with the equivalent net limit pressure among these rows. Then come the pressuremeter bearing
 * factor and three reduction coefficients, the ground failure stress, the eccentricity and the
 * effective area. The model factor, characteristic resistance, partial factor and design
 * resistance close the table. Every row is present regardless of the result; only the partial
 * factor's description depends on the combination's limit state.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.LimitState;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Partie pression de terre limite de la situation
 * 
 */
public class CombinationResult2TableModel extends AbstractCombinationResult1TableModel {
	/**
	 * Constructeur
	 * 
	 * @param situation         situation manipulee
	 * @param combinationResult résultat de la combinaison
	 */
	public CombinationResult2TableModel(Situation situation, CombinationResult1 combinationResult) {
		super(situation, combinationResult);
	}

	@Override
	protected void supplyLines() {
		// Lengths use METER_FORMATTER with the project's length unit string, here and for d, h_r2,
		// d_e and e_b. Forces and pressures use the unit-dependent formatter instead.
		this.lines.add(new ResultLine(Resource.getLabel("b"), 
										this.combinationResult::getB, 
										PropertyPanel.METER_FORMATTER, 
										this.situation.getStage().getProject().getUnitSystem().getLengthUnitString(), 
										Resource.getLabel("largeur_base_mur")));

		this.lines.add(new ResultLine(Resource.getLabel("d"), 
										this.combinationResult::getD, 
										PropertyPanel.METER_FORMATTER, 
										this.situation.getStage().getProject().getUnitSystem().getLengthUnitString(), 
										Resource.getLabel("encastrement")));

		this.lines.add(new ResultLine(Resource.getLabel("h_r2"), 
										this.combinationResult::getHr, 
										PropertyPanel.METER_FORMATTER, 
										this.situation.getStage().getProject().getUnitSystem().getLengthUnitString(), 
										Resource.getLabel("hauteur_integration")));

		// The equivalent net limit pressure is the only row with the pressure unit string. It
		// shares the unit-dependent formatter with q_net, r_vk and r_vd.
		this.lines.add(new ResultLine(Resource.getLabel("ple_etoile"), 
										this.combinationResult::getPle, 
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getPressureUnitString(), 
										Resource.getLabel("pression_limite_nette_equivalente")));

		this.lines.add(new ResultLine(Resource.getLabel("d_e"), 
										this.combinationResult::getDe, 
										PropertyPanel.METER_FORMATTER, 
										this.situation.getStage().getProject().getUnitSystem().getLengthUnitString(), 
										Resource.getLabel("profondeur_encastrement_equivalent")));

		// The dimensionless factors k_p, i_delta, i_beta, b_q, gamma_rdv and gamma_rv share
		// DECIMAL_FORMATTER_00 and "-" as their unit.
		this.lines.add(new ResultLine(Resource.getLabel("k_p"), 
										this.combinationResult::getKp, 
										GUIFactory.DECIMAL_FORMATTER_00, 
										"-", 
										Resource.getLabel("facteur_portance_pressiometrique")));

		this.lines.add(new ResultLine(Resource.getLabel("i_delta"), 
										this.combinationResult::getIdelta, 
										GUIFactory.DECIMAL_FORMATTER_00, 
										"-", 
										Resource.getLabel("coefficient_reducteur_inclinaison")));

		this.lines.add(new ResultLine(Resource.getLabel("i_beta"), 
										this.combinationResult::getIbeta, 
										GUIFactory.DECIMAL_FORMATTER_00, 
										"-", 
										Resource.getLabel("coefficient_reducteur_proximite")));

		this.lines.add(new ResultLine(Resource.getLabel("b_q"), 
										this.combinationResult::getBq, 
										GUIFactory.DECIMAL_FORMATTER_00, 
										"-", 
										Resource.getLabel("coefficient_reducteur_base_inclinee")));

		// The ground failure stress is in force per square length, while r_vk and r_vd further
		// down are in force per length.
		this.lines.add(new ResultLine(Resource.getLabel("q_net"), 
										this.combinationResult::getQnet, 
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getForcePerSquareLengthUnitString(), 
										Resource.getLabel("contrainte_rupture_terrain")));

		this.lines.add(new ResultLine(Resource.getLabel("e_b"), 
										this.combinationResult::getEb, 
										PropertyPanel.METER_FORMATTER, 
										this.situation.getStage().getProject().getUnitSystem().getLengthUnitString(), 
										Resource.getLabel("excentricite")));

		// The effective area uses the surface-per-meter unit, like the base area row of
		// CombinationResult1TableModel.
		this.lines.add(new ResultLine(Resource.getLabel("a_prime"), 
										this.combinationResult::getAprime, 
										PropertyPanel.METER_FORMATTER, 
										this.situation.getStage().getProject().getUnitSystem().getSurfacePerMeterUnitString(), 
										Resource.getLabel("surface_effective_base_mur")));

		this.lines.add(new ResultLine(Resource.getLabel("gamma_rdv"), 
										this.combinationResult::getGammardv, 
										GUIFactory.DECIMAL_FORMATTER_00, 
										"-", 
										Resource.getLabel("coefficient_modele")));

		this.lines.add(new ResultLine(Resource.getLabel("r_vk"), 
										this.combinationResult::getRvk, 
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(), 
										Resource.getLabel("resistance_nette_terrain_carac")));

		// The description key follows the combination's limit state: facteur_partiel_portance_elu
		// only when it equals ULTIMATE_LIMIT_STATE, and the els key for any other state. The short
		// label gamma_rv stays the same, and the limit state is read once, when the row is built.
		this.lines.add(new ResultLine(Resource.getLabel("gamma_rv"), 
										this.combinationResult::getGammarv, 
										GUIFactory.DECIMAL_FORMATTER_00, 
										"-",
										Resource.getLabel(this.combinationResult.getCombination().getLimitState() == LimitState.ULTIMATE_LIMIT_STATE ? "facteur_partiel_portance_elu" : "facteur_partiel_portance_els")));

		// The design resistance is the last row, and this model adds no verification row.
		this.lines.add(new ResultLine(Resource.getLabel("r_vd"), 
										this.combinationResult::getRvd,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
										Resource.getLabel("resistance_nette_terrain_calcul")));
	}
}
