/*
 * Assigns an imported calculation rule to a nail, choosing among all NailCalculationRule
 * constants. It takes no unit and needs no cast, calling the setter on the Nail interface
 * directly.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;
import evrilio.talren.business.Nail;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.gui.wizard.ImportReport;

public class NailCalculationRuleFieldWorker extends EnumFieldWorker<Nail, NailCalculationRule> {
    // Default==========================================================
    @Override
    public String getName() {
        return Resource.getLabel("regle_calcul");
    }

    @Override
    protected Nail setValueOnObject(NailCalculationRule value, Nail object, ImportReport importReport) {
        object.setCalculationRule(value);
        return object;
    }

    @Override
    protected NailCalculationRule[] getEnumValues() {
        return NailCalculationRule.values();
    }
}
