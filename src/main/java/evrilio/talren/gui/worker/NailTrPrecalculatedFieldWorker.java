/*
 * Import field worker that stores the boolean passed down by BooleanFieldWorker as the nail's
 * TR-precalculated flag.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;
import evrilio.talren.business.Nail;
import evrilio.talren.gui.wizard.ImportReport;

public  class        NailTrPrecalculatedFieldWorker extends BooleanFieldWorker<Nail>
     {

	@Override public String  getName() { return Resource.getLabel("tr_donnee"); }

	@Override
	protected Nail setValueOnObject(boolean value, Nail object, ImportReport importReport) {
		// Changes the nail in place and returns that same instance.
		object.setTrPrecalculated(value);
		return object;
	}
}
