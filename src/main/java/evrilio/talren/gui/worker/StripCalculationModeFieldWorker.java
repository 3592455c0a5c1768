/*
 * Writes an imported value onto a strip's calculation mode. getEnumValues offers every
 * CalculationMode constant to the EnumFieldWorker base, and setValueOnObject stores the constant
 * it receives.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.Strip;
import evrilio.talren.gui.wizard.ImportReport;

public class StripCalculationModeFieldWorker
extends EnumFieldWorker<Strip, CalculationMode>
{

    @Override
    public String getName()
    {
        return Resource.getLabel("calcul_traction");
    }

    /**
     * The strip is cast to RealStrip, so the object must be a RealStrip or a ClassCastException is
     * thrown; StripImportWorker.createObject builds RealStrip instances.
     */
    @Override
    protected Strip setValueOnObject(
            CalculationMode value,
            Strip object,
            ImportReport importReport)
    {
        ((RealStrip) object).setCalculationMode(value);
        return object;
    }

    @Override
    protected CalculationMode[] getEnumValues()
    {
        return CalculationMode.values();
    }

}
