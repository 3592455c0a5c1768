/*
 * Lists the values of a check on a CombinationResult1: Vd, R0 and Rvd, which share the
 * unit-system-dependent formatter and the force-per-length unit, plus a uf ratio shown with
 * DECIMAL_FORMATTER_00 and "%". A final VerificationLine then tests whether Vd minus R0 stays
 * within Rvd.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class CombinationResult6TableModel extends AbstractCombinationResult1TableModel {
    public CombinationResult6TableModel(Situation situation, CombinationResult1 combinationResult) {
        super(situation, combinationResult);
    }

    @Override
    protected void supplyLines() {
        lines.add(
                new ResultLine(
                        Resource.getLabel("v_d"),
                        combinationResult::getVd,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                        Resource.getLabel("effort_vertical_applique")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("r_0"),
                        combinationResult::getR0,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                        Resource.getLabel("poids_terres_apres_travaux")
                )
        );
        lines.add(
                new ResultLine(
                        Resource.getLabel("r_vd"),
                        combinationResult::getRvd,
                        PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                        situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                        Resource.getLabel("resistance_nette_terrain_calcul")
                )
        );
        // uf reads getUfLifting. Its unit is the literal "%" rather than a UnitSystem string, so
        // it does not change with the project's unit system.
        lines.add(
                new ResultLine(
                        Resource.getLabel("uf"),
                        combinationResult::getUfLifting,
                        GUIFactory.DECIMAL_FORMATTER_00,
                        "%",
                        Resource.getLabel("taux_mobilisation")
                )
        );
        // The check holds when Vd minus R0 does not exceed Rvd, equality included. For example, Vd
        // = 120, R0 = 30 and Rvd = 90 give 90 <= 90, which is true, while Vd = 130 gives 100 > 90,
        // which is false. The lambda re-reads all three getters on every evaluation.
        lines.add(
                new VerificationLine(
                        () -> combinationResult.getVd() - combinationResult.getR0() <= combinationResult.getRvd(),
                        Resource.getLabel("vd_r0_rvd")
                )
        );
    }
}
