package evrilio.talren.gui.script;

/**
 * Instruction taking two integer numbers ("segment 1 2").
 */
public abstract class InstructionWithTwoIntegerParameters extends AbstractInstruction {

    private final String parameters;

    public InstructionWithTwoIntegerParameters(String rawString, String parameters) {
        super(rawString);
        this.parameters = parameters;
    }

    @Override
    public ExecutionState execute(ExecutionContext context) {
        ParameterReader reader = new ParameterReader(this.parameters);
        int value1;
        int value2;
        try {
            value1 = reader.readInteger();
            value2 = reader.readInteger();
            reader.end();
        } catch (ParameterReader.ParameterException e) {
            return e.getState();
        }
        return executeImpl(context, value1, value2);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, int value1, int value2);
}
