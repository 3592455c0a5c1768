/*
 * Holds the unparsed script line passed at construction and returns it unchanged from
 * getRawString, leaving execute to subclasses.
 */
package evrilio.talren.gui.script;

public abstract class AbstractInstruction implements Instruction {

    private final String rawString;

    public AbstractInstruction(String rawString) {
        this.rawString = rawString;
    }

    @Override
    public String getRawString() {
        return this.rawString;
    }
}
