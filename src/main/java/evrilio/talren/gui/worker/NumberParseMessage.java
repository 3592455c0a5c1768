package evrilio.talren.gui.worker;

import evrilio.common.Nameable;
import evrilio.common.Resource;

/**
 * A message for the case where the string passed on to the method
 * setValueOnObject() was not interpretable as the number requested by the
 * formatter.
 */
public class NumberParseMessage<N extends Nameable>
          implements     ImportMessage {

	/** The field worker which had to interpret the string. */
	private final NumberFieldWorker<N> numberFieldWorker;
	/** The string that could not get interpreted. */
	private final String               valueString;
	/** The object on which the setValueOnObject() method was called. */
	private final N                    object;

	/**
	 * Create a new NumberParseMessage
	 * @param numberFieldWorker the field worker which had to interpret the string.
	 * @param valueString the string that could not get interpreted.
	 * @param object the object on which the setValueOnObject() method was called.
	 */
	public         NumberParseMessage(NumberFieldWorker<N> numberFieldWorker, String valueString, N object) {
		this.numberFieldWorker   = numberFieldWorker;
		this.valueString         = valueString;
		this.object              = object;
	}

	/**
	 * The label placeholders %v, %c and %e are replaced by the raw value, the column name and the
	 * name of the object being imported.
	 */
	@Override public String     getMessage() {
		return Resource.getLabel("valeur_non_interpretable", new String[] {"%v",valueString             ,
		                                                                   "%c",numberFieldWorker.getName(),
		                                                                   "%e",object.getName()            });
	}
}
