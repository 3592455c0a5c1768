/*
 * Copies an imported boolean into the nail through setRscCalculatedWithQs, with no unit or cast
 * involved, and returns the same nail.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;
import evrilio.talren.business.Nail;
import evrilio.talren.gui.wizard.ImportReport;

public class NailRscCalculatedWithQsFieldWorker extends BooleanFieldWorker<Nail> {
    // Default==========================================================
    @Override
    public String getName() {
        return Resource.getLabel("rsc_calcule");
    }

    @Override
    protected Nail setValueOnObject(boolean value, Nail object, ImportReport importReport) {
        object.setRscCalculatedWithQs(value);
        return object;
    }
}
