/*
 * Fills the result table for one combination with base width, eccentricity, limiting eccentricity
 * and mobilisation rate. It also adds a check that the eccentricity does not exceed its limit. The
 * rows are appended in that order to the inherited lines list, each tied to a getter of the
 * inherited combination result.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * models the result of a calculation on situation
 *
 */
public class CombinationResult10TableModel extends AbstractCombinationResult1TableModel {

    public CombinationResult10TableModel(Situation situation, CombinationResult1 combinationResult) {
        super(situation, combinationResult);
    }

    @Override
    protected void supplyLines(){
        // Each getter is passed as a method reference bound to combinationResult, so its value is
        // read when the line calls it; the unit text is fetched from the project now.
        lines.add(new ResultLine(Resource.getLabel("b"),
                combinationResult::getB,
                PropertyPanel.METER_FORMATTER,
                situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                Resource.getLabel("largeur_base_mur")
        ));
        lines.add(new ResultLine(Resource.getLabel("e_b"),
                combinationResult::getEb,
                PropertyPanel.METER_FORMATTER,
                situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                Resource.getLabel("excentricite")
        ));

        lines.add(new ResultLine(Resource.getLabel("e_lim"),
                combinationResult::getElim,
                PropertyPanel.METER_FORMATTER,
                situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                Resource.getLabel("excentricite_limite2")
        ));
        // Reads the reversal mobilisation rate, shown with two decimals and a percent sign.
        lines.add(new ResultLine(Resource.getLabel("uf"),
                combinationResult::getUfReversal,
                GUIFactory.DECIMAL_FORMATTER_00,
                "%",
                Resource.getLabel("taux_mobilisation")
        ));
        // The check is a lambda evaluated each time it is called: eb = 0.30 with elim = 0.50
        // passes, eb = 0.60 fails, and equal values pass.
        lines.add(new VerificationLine(
                ()-> combinationResult.getEb() <= combinationResult.getElim(),
                Resource.getLabel("e_elim")));
    }
}
