/*
 * Builds the rows for one combination's wall compression check. It shows the design vertical force
 * and the material's internal resistance, both in force per length with the project's
 * unit-dependent formatter, then the usage ratio in percent from getUfCompression and a
 * verification row bound to isCompressionCheck. The summary flag only swaps label keys for their
 * max variants.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult2;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Modèle pour l'affichage des résultats pour la combinaison (verification de la compression du mur)
 */
public class CombinationResult16TableModel extends AbstractCombinationResult2TableModel {

	public CombinationResult16TableModel(Situation situation, CombinationResult2 combinationResult, boolean summary) {
		super(situation, combinationResult, summary);
	}

	@Override
	protected void supplyLines() {
		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "v_demax" : "v_de"),
										this.combinationResult::getVde,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
										Resource.getLabel("effort_vertical_combine_excentre_bloc")));

		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "rmmax" : "rm"),
										this.combinationResult::getRm,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
										Resource.getLabel("resistance_interne_materiau")));

		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "ufmax" : "uf"),
										this.combinationResult::getUfCompression,
										GUIFactory.DECIMAL_FORMATTER_00,
										"%",
										Resource.getLabel("taux_mobilisation")));

		// Always appended last, so this table always has four rows. The label key vdi_rm names the
		// compared quantities.
		this.lines.add(new VerificationLine(this.combinationResult::isCompressionCheck,
											Resource.getLabel("vdi_rm")));
	}
}
