package evrilio.talren.gui.script;

/**
 * Instruction taking one integer number ("nombredecoupagesentree 10").
 */
public abstract class InstructionWithIntegerParameter extends InstructionWithParameters {

    public InstructionWithIntegerParameter(String rawString, String parameters) {
        super(rawString, parameters);
    }

    @Override
    ExecutionState execute(ExecutionContext context, ParameterReader reader) throws ParameterReader.ParameterException {
        // Integer.parseInt takes no decimal point, so "10.5" gives UNPARSABLE_INTEGER rather than
        // being rounded.
        int value = reader.readInteger();
        reader.end();
        return executeImpl(context, value);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, int value);
}
