/*
 * Builds the rows of a result table for one combination result: four value rows read from the
 * result and one pass/fail check. The superclass constructor receives the situation and result,
 * and this class's only job is to fill the inherited lines list when supplyLines is called. Each
 * row holds a getter on the result rather than a number, so shown values come from the result when
 * the row is read.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.gui.propertypanel.PropertyPanel;

public class CombinationResult7TableModel extends AbstractCombinationResult1TableModel {

    public CombinationResult7TableModel(final Situation situation, final CombinationResult1 combinationResult) {
        super(situation, combinationResult);
    }

    @Override
    protected void supplyLines() {
        // The method reference binds the current combinationResult object here, but the unit
        // string is read from the project's unit system once, at this call.
        lines.add(new ResultLine(Resource.getLabel("b"),
                                 this.combinationResult::getB,
                                 PropertyPanel.METER_FORMATTER,
                                 this.situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                                 Resource.getLabel("largeur_base_mur")));
        lines.add(new ResultLine(Resource.getLabel("e_b"),
                                 this.combinationResult::getEb,
                                 PropertyPanel.METER_FORMATTER,
                                 this.situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                                 Resource.getLabel("excentricite")));
        lines.add(new ResultLine(Resource.getLabel("e_lim"),
                                 this.combinationResult::getElim,
                                 PropertyPanel.METER_FORMATTER,
                                 this.situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                                 Resource.getLabel("excentricite_limite")));
        // The mobilisation rate uses the reversal getter, with a fixed "%" unit that does not
        // depend on the project's unit system.
        lines.add(new ResultLine(Resource.getLabel("uf"),
                                 this.combinationResult::getUfReversal,
                                 GUIFactory.DECIMAL_FORMATTER_00,
                                 "%",
                                 Resource.getLabel("taux_mobilisation")));
        // The lambda reads the field on every evaluation, so the check follows the result's
        // current values: with Eb 0.3 and Elim 0.5 it is true, and with Eb 0.6 it is false.
        lines.add(new VerificationLine(() -> this.combinationResult.getEb() <= this.combinationResult.getElim(),
                                       Resource.getLabel("e_elim")));
    }

}
