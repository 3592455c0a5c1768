package evrilio.talren.gui.script;

/**
 * Instruction taking one decimal number ("xmin -10.5").
 */
public abstract class InstructionWithDoubleParameter extends InstructionWithParameters {

    public InstructionWithDoubleParameter(String rawString, String parameters) {
        super(rawString, parameters);
    }

    @Override
    ExecutionState execute(ExecutionContext context, ParameterReader reader) throws ParameterReader.ParameterException {
        double value = reader.readDouble();
        // This check comes before executeImpl, so parameters "-10.5 3" fail with
        // TOO_MANY_PARAMETERS and the instruction never runs.
        reader.end();
        return executeImpl(context, value);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, double value);
}
