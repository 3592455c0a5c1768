/*
 * Builds the rows of a result table for one combination result, built around a horizontal load, a
 * vertical load and a resistance. Seven value rows each pair a getter on the result with a
 * formatter and unit, and a final row checks the horizontal load against the summed resistances.
 * The superclass stores the situation and result and has supplyLines fill the inherited lines
 * list.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class CombinationResult8TableModel extends AbstractCombinationResult1TableModel {

    public CombinationResult8TableModel(final Situation situation, final CombinationResult1 combinationResult) {
        super(situation, combinationResult);
    }

    @Override
    protected void supplyLines() {
        // Force rows take their formatter from the project through PropertyPanelUtils, and their
        // unit string from the project's unit system as it stands when this method runs.
        lines.add(new ResultLine(Resource.getLabel("h_d"),
                                 this.combinationResult::getHd,
                                 PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
                                 this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                                 Resource.getLabel("valeur_calcul_charge_horizontale")));
        lines.add(new ResultLine(Resource.getLabel("v_d"),
                                 this.combinationResult::getVd,
                                 PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
                                 this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                                 Resource.getLabel("valeur_calcul_charge_verticale")));
        // The angle row uses the angle formatter and the unit system's angle unit string instead
        // of the force formatter.
        lines.add(new ResultLine(Resource.getLabel("delta_ak"),
                                 this.combinationResult::getDeltaak,
                                 PropertyPanel.ANGLE_FORMATTER,
                                 this.situation.getStage().getProject().getUnitSystem().getAngleUnitString(),
                                 Resource.getLabel("valeur_caracteristique_angle_frottement")));
        // The two gamma factors use the two-decimal formatter and the fixed unit "-", so they do
        // not change with the unit system.
        lines.add(new ResultLine(Resource.getLabel("gamma_rh"),
                                 this.combinationResult::getGammarh,
                                 GUIFactory.DECIMAL_FORMATTER_00,
                                 "-",
                                 Resource.getLabel("facteur_partiel_resistance_glissement")));
        lines.add(new ResultLine(Resource.getLabel("gamma_rdh"),
                                 this.combinationResult::getGammardh,
                                 GUIFactory.DECIMAL_FORMATTER_00,
                                 "-",
                                 Resource.getLabel("coefficient_modele_estimation_resistance")));
        lines.add(new ResultLine(Resource.getLabel("r_hd"),
                                 this.combinationResult::getRhd,
                                 PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
                                 this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                                 Resource.getLabel("valeur_calcul_resistance_glissement")));
        // This mobilisation rate is read from the sliding getter, unlike the reversal rate used by
        // the table model built on the wall base width and eccentricity.
        lines.add(new ResultLine(Resource.getLabel("uf"),
                                 this.combinationResult::getUfSliding,
                                 GUIFactory.DECIMAL_FORMATTER_00,
                                 "%",
                                 Resource.getLabel("taux_mobilisation")));
        // The check adds getRpd, which has no row of its own in this table: with Hd 100, Rhd 80
        // and Rpd 30 it tests 100 <= 110 and passes, and with Rpd 10 it fails. The lambda reads
        // the result on each evaluation.
        lines.add(new VerificationLine(() -> this.combinationResult.getHd() <= this.combinationResult.getRhd() + this.combinationResult.getRpd(),
                                       Resource.getLabel("hd_rhd_rpd")));
    }

}
