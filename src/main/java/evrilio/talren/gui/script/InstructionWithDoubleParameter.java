package evrilio.talren.gui.script;

/**
 * Instruction taking one decimal number ("xmin -10.5").
 */
public abstract class InstructionWithDoubleParameter extends AbstractInstruction {

    private final String parameters;

    public InstructionWithDoubleParameter(String rawString, String parameters) {
        super(rawString);
        this.parameters = parameters;
    }

    @Override
    public ExecutionState execute(ExecutionContext context) {
        ParameterReader reader = new ParameterReader(this.parameters);
        double value;
        try {
            value = reader.readDouble();
            reader.end();
        } catch (ParameterReader.ParameterException e) {
            return e.getState();
        }
        return executeImpl(context, value);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, double value);
}
