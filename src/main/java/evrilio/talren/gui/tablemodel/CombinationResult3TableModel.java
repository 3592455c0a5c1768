/*
 * Fills a result table for one CombinationResult1 with sixteen lines. Each line pairs a translated
 * symbol, a supplier that calls one getter of the result, a formatter, a unit string and a second
 * translated label. The constructor hands the situation and result to the superclass, and
 * supplyLines reads them back through the inherited fields situation and combinationResult.
 * Lengths use METER_FORMATTER with the project's length unit. Pressures, stresses and forces take
 * a formatter chosen from the project's unit system, and dimensionless coefficients use
 * DECIMAL_FORMATTER_00 with "-" as their unit.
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
 * Only supplyLines is overridden, so all other table behaviour comes unchanged from
 * AbstractCombinationResult1TableModel; this class decides which lines appear and how each is
 * formatted.
 */
public class CombinationResult3TableModel extends AbstractCombinationResult1TableModel {
    /**
     * Both arguments go straight to the superclass. supplyLines later dereferences
     * combinationResult and situation.getStage().getProject(), so none of these may be null by the
     * time it runs.
     */
    public CombinationResult3TableModel(Situation situation, CombinationResult1 combinationResult) {
        super(situation, combinationResult);
    }

    /**
     * Appends the lines in the order written. Labels, unit strings and formatters are resolved
     * once, when this method runs. Only the numeric values are fetched later, through the
     * suppliers, each time one is invoked. A unit string stored here therefore stays as it was
     * when the line was built, even if the project's unit system changes afterwards.
     */
    @Override
    protected void supplyLines() {
        // combinationResult::getB binds the result object now but calls getB only when the value
        // is requested, so the line shows whatever getB returns at that moment.
        lines.add(
                new ResultLine(
                        Resource.getLabel("b"),
                        combinationResult::getB,
                        PropertyPanel.METER_FORMATTER,
                        situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                        Resource.getLabel("largeur_base_mur")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("d"),
                        combinationResult::getD,
                        PropertyPanel.METER_FORMATTER,
                        situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                        Resource.getLabel("encastrement")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("h_r2"),
                        combinationResult::getHr,
                        PropertyPanel.METER_FORMATTER,
                        situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                        Resource.getLabel("hauteur_integration")
                )
        );
        // Pressure-type values get their formatter from getSystemUnitDependantFormatter for the
        // current project, so their number formatting follows the unit system, unlike the fixed
        // METER_FORMATTER used for lengths.
        lines.add(
                new ResultLine(
                        Resource.getLabel("q_ce"),
                        combinationResult::getQce,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getPressureUnitString(),
                        Resource.getLabel("pression_limite_nette_equivalente")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("d_e"),
                        combinationResult::getDe,
                        PropertyPanel.METER_FORMATTER,
                        situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                        Resource.getLabel("profondeur_encastrement_equivalent")
                )
        );
        // From k_c to b_q every factor is dimensionless: each carries "-" in place of a unit and
        // shares DECIMAL_FORMATTER_00.
        lines.add(
                new ResultLine(
                        Resource.getLabel("k_c"),
                        combinationResult::getKc,
                        GUIFactory.DECIMAL_FORMATTER_00,
                        "-",
                        Resource.getLabel("facteur_portance_penetrometrique")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("i_delta"),
                        combinationResult::getIdelta,
                        GUIFactory.DECIMAL_FORMATTER_00,
                        "-",
                        Resource.getLabel("coefficient_reducteur_inclinaison")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("i_beta"),
                        combinationResult::getIbeta,
                        GUIFactory.DECIMAL_FORMATTER_00,
                        "-",
                        Resource.getLabel("coefficient_reducteur_proximite")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("b_q"),
                        combinationResult::getBq,
                        GUIFactory.DECIMAL_FORMATTER_00,
                        "-",
                        Resource.getLabel("coefficient_reducteur_base_inclinee")
                )
        );
        // q_net uses the force-per-square-length unit string, while r_vk and r_vd further down use
        // force per length.
        lines.add(
                new ResultLine(
                        Resource.getLabel("q_net"),
                        combinationResult::getQnet,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getForcePerSquareLengthUnitString(),
                        Resource.getLabel("contrainte_rupture_terrain")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("e_b"),
                        combinationResult::getEb,
                        PropertyPanel.METER_FORMATTER,
                        situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                        Resource.getLabel("excentricite")
                )
        );
        // The effective area pairs METER_FORMATTER for its number with the surface-per-meter unit
        // string, so the formatter and the unit text do not come from the same source.
        lines.add(
                new ResultLine(
                        Resource.getLabel("a_prime"),
                        combinationResult::getAprime,
                        PropertyPanel.METER_FORMATTER,
                        situation.getStage().getProject().getUnitSystem().getSurfacePerMeterUnitString(),
                        Resource.getLabel("surface_effective_base_mur")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("gamma_rdv"),
                        combinationResult::getGammardv,
                        GUIFactory.DECIMAL_FORMATTER_00,
                        "-",
                        Resource.getLabel("coefficient_modele")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("r_vk"),
                        combinationResult::getRvk,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                        Resource.getLabel("resistance_nette_terrain_carac")
                )
        );
        // The description key depends on the combination's limit state: ULTIMATE_LIMIT_STATE
        // selects facteur_partiel_portance_elu and any other state selects
        // facteur_partiel_portance_els. The choice is made once, when supplyLines runs, so it
        // reflects the limit state at that time. getCombination() must return a non-null
        // combination here.
        lines.add(
                new ResultLine(
                        Resource.getLabel("gamma_rv"),
                        combinationResult::getGammarv,
                        GUIFactory.DECIMAL_FORMATTER_00,
                        "-",
                        Resource.getLabel(combinationResult.getCombination().getLimitState() == LimitState.ULTIMATE_LIMIT_STATE
                                ? "facteur_partiel_portance_elu"
                                : "facteur_partiel_portance_els"
                        )
                )
        );
        // The design resistance closes the list, formatted like r_vk with the force-per-length
        // unit.
        lines.add(
                new ResultLine(
                        Resource.getLabel("r_vd"),
                        combinationResult::getRvd,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                        Resource.getLabel("resistance_nette_terrain_calcul")
                )
        );

    }
}
