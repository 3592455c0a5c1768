package evrilio.talren.gui.script;

/**
 * Instruction taking two decimal numbers ("point 0 12.5").
 */
public abstract class InstructionWithTwoDoubleParameters extends InstructionWithParameters {

    public InstructionWithTwoDoubleParameters(String rawString, String parameters) {
        super(rawString, parameters);
    }

    @Override
    ExecutionState execute(ExecutionContext context, ParameterReader reader) throws ParameterReader.ParameterException {
        // Numbers are split on white space only. "0,12.5" is a single token, so it fails with
        // UNPARSABLE_DOUBLE before the second value is read.
        double value1 = reader.readDouble();
        double value2 = reader.readDouble();
        reader.end();
        return executeImpl(context, value1, value2);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, double value1, double value2);
}
