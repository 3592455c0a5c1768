package evrilio.talren.gui.script;

/**
 * Instruction taking two integer numbers ("segment 1 2").
 */
public abstract class InstructionWithTwoIntegerParameters extends InstructionWithParameters {

    public InstructionWithTwoIntegerParameters(String rawString, String parameters) {
        super(rawString, parameters);
    }

    @Override
    ExecutionState execute(ExecutionContext context, ParameterReader reader) throws ParameterReader.ParameterException {
        // Both values are read before end(). Parameters "1" give TOO_FEW_PARAMETERS and "1 2 3"
        // give TOO_MANY_PARAMETERS.
        int value1 = reader.readInteger();
        int value2 = reader.readInteger();
        reader.end();
        return executeImpl(context, value1, value2);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, int value1, int value2);
}
