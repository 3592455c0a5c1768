package evrilio.talren.gui.script;

/**
 * Instruction taking one string between double quotes ("titre "Mur de soutènement"").
 */
public abstract class InstructionWithStringParameter extends InstructionWithParameters {

    public InstructionWithStringParameter(String rawString, String parameters) {
        super(rawString, parameters);
    }

    @Override
    ExecutionState execute(ExecutionContext context, ParameterReader reader) throws ParameterReader.ParameterException {
        // The string may hold spaces but not a double quote, because it ends at the next one. Two
        // quotes with nothing between them give EMPTY_STRING.
        String string = reader.readString();
        reader.end();
        return executeImpl(context, string);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, String string);
}
