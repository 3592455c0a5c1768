/*
 * Builds the line list for a CombinationResult1 that shows effective soil parameters, combined
 * loads, bearing factors, shape and reduction coefficients, and the resulting resistances.
 * supplyLines reads the inherited situation and combinationResult fields and appends one
 * ResultLine per value: a translated symbol, a value supplier, a formatter, a unit string and a
 * translated description. Most suppliers are method references to a single getter. Three are
 * lambdas that multiply three getters at read time. Labels, units and formatters are fixed when
 * supplyLines runs, while values are pulled later through the suppliers.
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
 * Differs from the other result models only through supplyLines; everything else is inherited
 * unchanged from AbstractCombinationResult1TableModel.
 */
public class CombinationResult4TableModel extends AbstractCombinationResult1TableModel {
    /**
     * Passes both arguments to the superclass. supplyLines relies on them, and on
     * situation.getStage().getProject(), being non-null.
     */
    public CombinationResult4TableModel(Situation situation, CombinationResult1 combinationResult) {
        super(situation, combinationResult);
    }

    /**
     * Lines are appended in this order: width and area, then soil parameters, then loads and
     * eccentricity, then the N, s, m, i and b factors and their products, then q_net and the
     * resistances. The project is looked up through situation.getStage().getProject() for each
     * line, so that chain must resolve whenever this method runs.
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
                        Resource.getLabel("a_prime"),
                        combinationResult::getAprime,
                        PropertyPanel.METER_FORMATTER,
                        situation.getStage().getProject().getUnitSystem().getSurfacePerMeterUnitString(),
                        Resource.getLabel("surface_effective_base_mur")
                )
        );
        // Volumic weight, cohesion and the forces below all use the unit-system-dependent
        // formatter, each with its own unit string taken from the same UnitSystem.
        lines.add(
                new ResultLine(
                        Resource.getLabel("gamma_prime2"),
                        combinationResult::getGammaprime,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getVolumicWeightUnitString(),
                        Resource.getLabel("poids_volumique_effectif")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("c_prime"),
                        combinationResult::getCprime,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getPressureUnitString(),
                        Resource.getLabel("cohesion_effective")
                )
        );
        // The friction angle is the only line that uses ANGLE_FORMATTER and the angle unit string.
        lines.add(
                new ResultLine(
                        Resource.getLabel("phi_prime2"),
                        combinationResult::getPhiprime,
                        PropertyPanel.ANGLE_FORMATTER,
                        situation.getStage().getProject().getUnitSystem().getAngleUnitString(),
                        Resource.getLabel("angle_frottement_effectif")
                )
        );
        // Vd and Hd share the force-per-length unit, and e_b follows with the length formatter.
        lines.add(
                new ResultLine(
                        Resource.getLabel("v_d"),
                        combinationResult::getVd,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                        Resource.getLabel("effort_vertical_combine")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("h_d"),
                        combinationResult::getHd,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                        Resource.getLabel("effort_horizontal_combine")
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
        // n_q, n_gamma and n_c share one description key, so only the symbol label tells them
        // apart. They use DECIMAL_FORMATTER_000, a different constant from the DECIMAL_FORMATTER_0
        // used by the shape factors below.
        lines.add(
                new ResultLine(
                        Resource.getLabel("n_q"),
                        combinationResult::getNq,
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("facteur_portance_adimensionnel")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("n_gamma"),
                        combinationResult::getNgamma,
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("facteur_portance_adimensionnel")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("n_c"),
                        combinationResult::getNc,
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("facteur_portance_adimensionnel")
                )
        );
        // The shape factors s_q, s_gamma and s_c and the exponent m use DECIMAL_FORMATTER_0. Like
        // the bearing factors, the three shape factors repeat one description key.
        lines.add(
                new ResultLine(
                        Resource.getLabel("s_q"),
                        combinationResult::getSq,
                        GUIFactory.DECIMAL_FORMATTER_0,
                        "-",
                        Resource.getLabel("facteur_correcteur_forme_fondation")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("s_gamma"),
                        combinationResult::getSgamma,
                        GUIFactory.DECIMAL_FORMATTER_0,
                        "-",
                        Resource.getLabel("facteur_correcteur_forme_fondation")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("s_c"),
                        combinationResult::getSc,
                        GUIFactory.DECIMAL_FORMATTER_0,
                        "-",
                        Resource.getLabel("facteur_correcteur_forme_fondation")
                )
        );
        // The symbol key is m2, but the value comes from getM; the key only selects the displayed
        // label.
        lines.add(
                new ResultLine(
                        Resource.getLabel("m2"),
                        combinationResult::getM,
                        GUIFactory.DECIMAL_FORMATTER_0,
                        "-",
                        Resource.getLabel("exposant_coefficients_reducteurs")
                )
        );
        // The inclination factors i_q, i_gamma and i_c and the base factors b_q, b_c and b_gamma
        // are each listed on their own before the product lines that combine them.
        lines.add(
                new ResultLine(
                        Resource.getLabel("i_q"),
                        combinationResult::getIq,
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("coefficient_reducteur_inclinaison")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("i_gamma"),
                        combinationResult::getIgamma,
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("coefficient_reducteur_inclinaison")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("i_c"),
                        combinationResult::getIc,
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("coefficient_reducteur_inclinaison")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("b_q"),
                        combinationResult::getBq,
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("coefficient_reducteur_base_inclinee")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("b_c"),
                        combinationResult::getBc,
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("coefficient_reducteur_base_inclinee")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("b_gamma"),
                        combinationResult::getBgamma,
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("coefficient_reducteur_base_inclinee")
                )
        );
        // q_prime_0 reads getQ0 and, like q_net below, uses the force-per-square-length unit with
        // the unit-system-dependent formatter.
        lines.add(
                new ResultLine(
                        Resource.getLabel("q_prime_0"),
                        combinationResult::getQ0,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getForcePerSquareLengthUnitString(),
                        Resource.getLabel("contrainte_effective_base_mur_tip")
                )
        );
        // i_beta comes just before the three product lines, each of which multiplies by it.
        lines.add(
                new ResultLine(
                        Resource.getLabel("i_beta"),
                        combinationResult::getIbeta,
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("coefficient_reducteur_proximite")
                )
        );
        // This is a computed line: the lambda multiplies three getters every time the value is
        // read, so it always matches the current factors. With i_q = 0.9, b_q = 1.0 and i_beta =
        // 0.8 the value is 0.9 x 1.0 x 0.8 = 0.72, and a zero in any factor gives 0.
        lines.add(
                new ResultLine(
                        Resource.getLabel("i_q_b_q_i_beta"),
                        () -> combinationResult.getIq() * combinationResult.getBq() * combinationResult.getIbeta(),
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("coefficient_intermediaire")
                )
        );
        // The gamma term follows the same pattern, i_gamma x b_gamma x i_beta; for example, 0.8 x
        // 0.95 x 1.0 = 0.76.
        lines.add(
                new ResultLine(
                        Resource.getLabel("i_gamma_b_gamma_i_beta"),
                        () -> combinationResult.getIgamma() * combinationResult.getBgamma() * combinationResult.getIbeta(),
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("coefficient_intermediaire")
                )
        );
        // The cohesion term is i_c x b_c x i_beta; with i_c = 0.85, b_c = 1.0 and i_beta = 0.9 the
        // value is 0.765.
        lines.add(
                new ResultLine(
                        Resource.getLabel("i_c_b_c_i_beta"),
                        () -> combinationResult.getIc() * combinationResult.getBc() * combinationResult.getIbeta(),
                        GUIFactory.DECIMAL_FORMATTER_000,
                        "-",
                        Resource.getLabel("coefficient_intermediaire")
                )
        );
        // q_net is a force per square length, while r_vk and r_vd below are forces per length; all
        // three use the unit-system-dependent formatter.
        lines.add(
                new ResultLine(
                        Resource.getLabel("q_net"),
                        combinationResult::getQnet,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getForcePerSquareLengthUnitString(),
                        Resource.getLabel("contrainte_rupture_terrain")
                )
        );
        // gamma_rdv and gamma_rv are plain coefficients shown with DECIMAL_FORMATTER_00, unlike
        // the DECIMAL_FORMATTER_000 used for the factors above.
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
        // The same limit-state switch as in the other result models: ULTIMATE_LIMIT_STATE picks
        // the _elu description key and any other state picks the _els one. The choice is made
        // once, when supplyLines runs.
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
        // r_vd ends the list with the force-per-length unit.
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
