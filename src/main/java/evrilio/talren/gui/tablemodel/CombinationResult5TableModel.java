/*
 * Supplies the lines of a CombinationResult1 table covering b, s_c, c_u, A', i_c, b_c, i_beta,
 * q_net, e_b, the two gamma coefficients, r_vk and r_vd. supplyLines reads the inherited situation
 * and combinationResult fields and appends ResultLine objects whose values come from suppliers
 * that call combinationResult getters when read. Formatters, unit strings and labels, including
 * the limit-state-dependent description of gamma_rv, are resolved once, when supplyLines runs.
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
 * Only the choice and order of lines differ from the sibling models; table behaviour is inherited
 * unchanged.
 */
public class CombinationResult5TableModel extends AbstractCombinationResult1TableModel {
    /**
     * The arguments pass straight to the superclass. supplyLines later dereferences both, along
     * with situation.getStage().getProject().
     */
    public CombinationResult5TableModel(Situation situation, CombinationResult1 combinationResult) {
        super(situation, combinationResult);
    }

    /**
     * Each method reference binds the result object that combinationResult holds at the moment of
     * this call. Values are read lazily from that object, but the lines already built keep
     * pointing at it.
     */
    @Override
    protected void supplyLines() {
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
                        Resource.getLabel("s_c"),
                        combinationResult::getSc,
                        GUIFactory.DECIMAL_FORMATTER_00,
                        "-",
                        Resource.getLabel("?")
                )
        );
        // c_u is a pressure, so it takes the project's unit-dependent formatter and the pressure
        // unit string.
        lines.add(
                new ResultLine(
                        Resource.getLabel("c_u"),
                        combinationResult::getCu,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getPressureUnitString(),
                        Resource.getLabel("cohesion_non_drainee")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("a_prime"),
                        combinationResult::getAprime,
                        PropertyPanel.METER_FORMATTER,
                        situation.getStage().getProject().getUnitSystem().getSurfacePerMeterUnitString(),
                        Resource.getLabel("surface_effective_base_mur")
                )
        );
        // i_c and b_c use DECIMAL_FORMATTER_00, while i_beta below uses DECIMAL_FORMATTER_000, so
        // these factors are formatted by different constants.
        lines.add(
                new ResultLine(
                        Resource.getLabel("i_c"),
                        combinationResult::getIc,
                        GUIFactory.DECIMAL_FORMATTER_00,
                        "-",
                        Resource.getLabel("coefficient_reducteur_inclinaison")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("b_c"),
                        combinationResult::getBc,
                        GUIFactory.DECIMAL_FORMATTER_00,
                        "-",
                        Resource.getLabel("coefficient_reducteur_base_inclinee")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("i_beta"),
                        combinationResult::getIbeta,
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("coefficient_reducteur_proximite")
                )
        );
        // q_net is shown per square length, while r_vk and r_vd further down are per length.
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
        // The description key switches on the limit state: ULTIMATE_LIMIT_STATE gives the _elu key
        // and any other state gives the _els key. The choice is fixed when supplyLines runs, and
        // getCombination() must not return null.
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
        // The design resistance closes the list, using the unit-system-dependent formatter.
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
