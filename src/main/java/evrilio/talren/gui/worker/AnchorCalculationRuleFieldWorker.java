/*
 * Sets an anchor's calculation rule from an imported column. The offered choices are the
 * AnchorCalculationRule constants, in declaration order.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;
import evrilio.talren.business.Anchor;
import evrilio.talren.business.AnchorCalculationRule;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.gui.wizard.ImportReport;

public class AnchorCalculationRuleFieldWorker extends EnumFieldWorker<Anchor, AnchorCalculationRule> {

    @Override
    public String getName() {
        return Resource.getLabel("regle_calcul");
    }

    @Override
    protected Anchor setValueOnObject(AnchorCalculationRule value, Anchor object, ImportReport importReport) {
        ((RealAnchor) object).setCalculationRule(value);
        return object;
    }

    @Override
    protected AnchorCalculationRule[] getEnumValues() {
        return AnchorCalculationRule.values();
    }
}
