package evrilio.talren.gui.worker;

import java.math.BigDecimal;
import java.text.ParseException;

import evrilio.common.Formatter;
import evrilio.common.Nameable;
import evrilio.talren.business.Unit;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * Base class for numeric import columns: the text is normalised, parsed with the subclass
 * formatter, then handed on as a double.
 */
public abstract class NumberFieldWorker<N extends Nameable>
               implements FieldWorker<N>{

	@Override
	public String      formatValue (String value, Unit sourceUnit           ) {
		Formatter formatter = getFormatter(sourceUnit);
		try {
			// The string goes through smartParseDouble first, then is round-tripped by the
			// formatter as a plain decimal, so the result uses the formatter's own rounding and
			// layout.
			return formatter.format((Double)formatter.stringToValue(BigDecimal.valueOf(GraphicalPanel.smartParseDouble(value)).toPlainString()));
		} catch(ParseException | NumberFormatException ex) {
			// An unparsable value (NaN from smartParseDouble, which has no plain decimal) is
			// returned as typed, so the later parse in setValueOnObject fails and gets reported.
			return value;
		}
	}

	protected abstract Formatter getFormatter(Unit sourceUnit);

	protected abstract N        setValueOnObject   (double value, Unit sourceUnit, N object, ImportReport importReport);

	@Override
	public N           setValueOnObject   (String value, Unit sourceUnit, N object, ImportReport  importReport) {
		try {
			// Any exception, including a null or a non-Double result, is caught below and turned
			// into a report message; the object is then left unchanged.
			return setValueOnObject(((Double)getFormatter(sourceUnit).stringToValue(formatValue(value, sourceUnit))).doubleValue(), sourceUnit, object, importReport);
		} catch(Exception ex) {
			importReport.addImportMessage(new NumberParseMessage<N>(this, value, object));
			return object;
		}
	}
}
