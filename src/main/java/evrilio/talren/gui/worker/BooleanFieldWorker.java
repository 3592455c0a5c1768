/*
 * Base class for import columns that hold boolean values. The raw strings "1" and "0" are
 * displayed as the oui and non labels, and those labels are turned back into a boolean that
 * subclasses store. Any other text is reported through the import report and leaves the object
 * unchanged. Only the no-unit source unit is offered.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.wizard.ImportReport;

public abstract class BooleanFieldWorker<N extends Nameable> implements FieldWorker<N> {

    @Override
    public String formatValue(String rawValue, Unit sourceUnit) {
        // Only the exact strings "1" and "0" are recognised. Inputs such as "true" or " 1" display
        // as ?.
        if (rawValue.equals("1")) {
            return Resource.getLabel("oui");
        }
        if (rawValue.equals("0")) {
            return Resource.getLabel("non");
        }
        return "?";
    }

    @Override
    public N setValueOnObject(String value, Unit sourceUnit, N object, ImportReport importReport) {
        // Matching is against the oui and non labels, not against "1" or "0", so this method
        // expects text in the form formatValue produces. A "?" falls through to the message below.
        if (value.equals(Resource.getLabel("oui"))) {
            return setValueOnObject(true, object, importReport);
        }
        if (value.equals(Resource.getLabel("non"))) {
            return setValueOnObject(false, object, importReport);
        }
        // The object is returned unchanged. The message records the rejected text, this column and
        // the object's name.
        importReport.addImportMessage(new BooleanParseMessage<>(this, value, object));
        return object;
    }

    protected abstract N setValueOnObject(boolean value, N object, ImportReport importReport);

    @Override
    public Sequence<Unit> getAvailableSourceUnits() {
        return new SmartList<Unit>().add2(Units.NO_UNIT);
    }

    @Override
    public Unit getDefaultSourceUnit() {
        return Units.NO_UNIT;
    }

    @Override
    public Function<Unit, String> getSourceUnitPresenter() {
        return Unit::getRawUnit;
    }
}
