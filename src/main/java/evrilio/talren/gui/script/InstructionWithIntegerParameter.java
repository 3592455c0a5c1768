package evrilio.talren.gui.script;

/**
 * Instruction taking one integer number ("nombredecoupagesentree 10").
 */
public abstract class InstructionWithIntegerParameter extends AbstractInstruction {

    private final String parameters;

    public InstructionWithIntegerParameter(String rawString, String parameters) {
        super(rawString);
        this.parameters = parameters;
    }

    @Override
    public ExecutionState execute(ExecutionContext context) {
        ParameterReader reader = new ParameterReader(this.parameters);
        int value;
        try {
            value = reader.readInteger();
            reader.end();
        } catch (ParameterReader.ParameterException e) {
            return e.getState();
        }
        return executeImpl(context, value);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, int value);
}
