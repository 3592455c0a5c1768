/*
 * Import field worker that stores the boolean passed down by BooleanFieldWorker as the nail's
 * variable-shear flag.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Resource;
import evrilio.talren.business.Nail;
import evrilio.talren.gui.wizard.ImportReport;

public  class        NailVariableShearFieldWorker extends BooleanFieldWorker<Nail>
     {

	@Override public String  getName() { return Resource.getLabel("cisaillement_variable2"); }

	@Override
	protected Nail setValueOnObject(boolean value, Nail object, ImportReport importReport) {
		// Changes the nail in place and returns that same instance.
		object.setVariableShear(value);
		return object;
	}
}
