/*
 * Import message for text that a BooleanFieldWorker could not read as oui or non. It names the
 * text, the column and the imported object.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Nameable;
import evrilio.common.Resource;

/**
 * Not able to parse a boolean value
 *
 * @param <N> type of the imported object
 */
public class BooleanParseMessage<N extends Nameable> implements ImportMessage {

    private final BooleanFieldWorker<N> booleanFieldWorker;
    private final String valueString;
    private final N object;

    public BooleanParseMessage(BooleanFieldWorker<N> booleanFieldWorker, String valueString, N object) {
        this.booleanFieldWorker = booleanFieldWorker;
        this.valueString = valueString;
        this.object = object;
    }

    @Override
    public String getMessage() {
        // The placeholders %v, %c and %e in the valeur_non_interpretable label are filled with the
        // rejected text, the column name and the object name.
        return Resource.getLabel("valeur_non_interpretable",
            new String[]{"%v", this.valueString, "%c", booleanFieldWorker.getName(), "%e", object.getName()});
    }
}
