/*
 * Builds the table rows for one combination's check of horizontal sliding at the interfaces
 * between blocks. The constructor passes the situation, the result and the summary flag to the
 * parent. supplyLines then appends rows to the inherited lines list in this order: the horizontal
 * and vertical design forces, the friction coefficient, the optional shear resistance, two partial
 * factors, the admissible force and the usage ratio. A verification row bound to
 * isBlockSlidingCheck comes last.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult2;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Modèle pour l'affichage des résultats pour la combinaison (verification de la stabilite au glissement
 * plan horizontal au niveau des interfaces entre blocs)
 */
public class CombinationResult14TableModel extends AbstractCombinationResult2TableModel {

	public CombinationResult14TableModel(Situation situation, CombinationResult2 combinationResult, boolean summary) {
		super(situation, combinationResult, summary);
	}

	@Override
	protected void supplyLines() {
		// Each row takes a getter bound to the current combinationResult instead of a value, so
		// the getter runs only when ResultLine calls it. The summary flag picks the label key
		// ending in max, for example h_demax instead of h_de. Force rows use the project's
		// unit-dependent formatter and its force-per-length unit string.
		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "h_demax" : "h_de"),
										this.combinationResult::getHde,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
										Resource.getLabel("effort_horizontal_combine_excentre_bloc")));

		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "v_demax" : "v_de"),
										this.combinationResult::getVde,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
										Resource.getLabel("effort_vertical_combine_excentre_bloc")));

		// Dimensionless coefficients use a fixed GUIFactory formatter instead of the
		// unit-dependent one, with "-" in the unit column.
		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "fgmax" : "fg"),
										this.combinationResult::getFg,
										GUIFactory.DECIMAL_FORMATTER_000,
										"-",
										Resource.getLabel("coefficient_frottement_entre_deux_elements")));

		// The shear-resistance row exists only when the selected wall has a lock element, so
		// without one the table has one row fewer. The verification label at the end switches on
		// the same test.
		if (this.situation.getSelectedWall().isLockElementPresent()) {
			this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "cgmax" : "cg"),
											this.combinationResult::getCg,
											PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
											this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
											Resource.getLabel("valeur_resistance_cisaillement")));
		}

		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "gamma_rhsmax" : "gamma_rhs"),
										this.combinationResult::getGammarhs,
										GUIFactory.DECIMAL_FORMATTER_00,
										"-",
										Resource.getLabel("facteur_partiel_resistance_glissement2")));

		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "gamma_rdsmax" : "gamma_rds"),
										this.combinationResult::getGammards,
										GUIFactory.DECIMAL_FORMATTER_00,
										"-",
										Resource.getLabel("coefficient_modele_estimation_resistance")));

		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "h_admmax" : "h_adm"),
										this.combinationResult::getHadm,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
										Resource.getLabel("valeur_minimale_resistance_glissement")));

		// Usage ratio of the sliding check, with "%" as its unit. CombinationResult15 and
		// CombinationResult16 reuse the same uf label keys but bind getUfReversal and
		// getUfCompression.
		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "ufmax" : "uf"),
										this.combinationResult::getUfSliding,
										GUIFactory.DECIMAL_FORMATTER_00,
										"%",
										Resource.getLabel("taux_mobilisation")));
	
		// Appended last and bound to isBlockSlidingCheck. Its label key names the check formula
		// and gains the cg and second partial-factor terms only when a lock element is present,
		// which matches the conditional cg row above.
		this.lines.add(new VerificationLine(this.combinationResult::isBlockSlidingCheck,
											Resource.getLabel(this.situation.getSelectedWall().isLockElementPresent() ? "h_de_min_v_de_fg_gamma_rhs_gamma_rds_cg_gamma_rhs_gamma_rds" : "h_de_v_de_fg_gamma_rhs_gamma_rds")));
	}
}
