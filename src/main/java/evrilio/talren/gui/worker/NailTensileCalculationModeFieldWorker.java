/*
 * Assigns an imported tensile calculation mode to a nail, choosing among all CalculationMode
 * constants. The setter is reached through a cast to RealNail.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.Nail;
import evrilio.talren.business.RealNail;
import evrilio.talren.gui.wizard.ImportReport;

public class NailTensileCalculationModeFieldWorker extends EnumFieldWorker<Nail, CalculationMode> {
    // Default==========================================================
    @Override
    public String getName() {
        return Resource.getLabel("calcul_traction");
    }

    /**
     * Any Nail that is not a RealNail makes the cast throw ClassCastException.
     */
    @Override
    protected Nail setValueOnObject(CalculationMode value, Nail object, ImportReport importReport) {
        ((RealNail) object).setTensileCalculationMode(value);
        return object;
    }

    @Override
    protected CalculationMode[] getEnumValues() {
        return CalculationMode.values();
    }
}
