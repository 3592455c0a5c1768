/*
 * Builds the rows of a result table for one combination result where sliding resistance comes from
 * an effective base surface and a cohesion value. Eight value rows pair a getter on the result
 * with a formatter and a unit string taken from the project's unit system, and a last row checks
 * the horizontal load against the sliding and extra resistances. Apart from its surface and
 * cohesion rows in place of the angle row, it has the same rows and check as the angle-based
 * sliding table. The inherited lines list is filled only when the superclass calls supplyLines.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class CombinationResult9TableModel extends AbstractCombinationResult1TableModel {

    public CombinationResult9TableModel(final Situation situation, final CombinationResult1 combinationResult) {
        super(situation, combinationResult);
    }

    @Override
    protected void supplyLines() {
        // Force values use a formatter chosen from the project, so their digits follow its unit
        // system, and the unit string is read once here.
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
        // The effective surface uses the meter formatter but the surface-per-meter unit string, so
        // its digits are formatted like a length while its label shows a surface unit.
        lines.add(new ResultLine(Resource.getLabel("a_prime"),
                                 this.combinationResult::getAprime,
                                 PropertyPanel.METER_FORMATTER,
                                 this.situation.getStage().getProject().getUnitSystem().getSurfacePerMeterUnitString(),
                                 Resource.getLabel("surface_effective_base_mur")));
        // Cohesion is a force per square length and uses the project-dependent formatter, like the
        // force rows.
        lines.add(new ResultLine(Resource.getLabel("c_uk"),
                                 this.combinationResult::getCuk,
                                 PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
                                 this.situation.getStage().getProject().getUnitSystem().getForcePerSquareLengthUnitString(),
                                 Resource.getLabel("valeur_caracteristique_cohesion_non_drainee")));
        // Both partial factors are dimensionless, shown with two decimals and the fixed unit "-".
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
        // The sliding mobilisation rate is shown with a fixed "%" unit that does not follow the
        // unit system.
        lines.add(new ResultLine(Resource.getLabel("uf"),
                                 this.combinationResult::getUfSliding,
                                 GUIFactory.DECIMAL_FORMATTER_00,
                                 "%",
                                 Resource.getLabel("taux_mobilisation")));
        // Passes when Hd is at most Rhd + Rpd, with Rpd read from the result but not shown: Hd 50,
        // Rhd 40 and Rpd 15 gives 50 <= 55, which passes.
        lines.add(new VerificationLine(() -> this.combinationResult.getHd() <= this.combinationResult.getRhd() + this.combinationResult.getRpd(),
                                       Resource.getLabel("hd_rhd_rpd")));
    }

}
