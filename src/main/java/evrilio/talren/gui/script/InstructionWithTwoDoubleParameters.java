package evrilio.talren.gui.script;

/**
 * Instruction taking two decimal numbers ("point 0 12.5").
 */
public abstract class InstructionWithTwoDoubleParameters extends AbstractInstruction {

    private final String parameters;

    public InstructionWithTwoDoubleParameters(String rawString, String parameters) {
        super(rawString);
        this.parameters = parameters;
    }

    @Override
    public ExecutionState execute(ExecutionContext context) {
        ParameterReader reader = new ParameterReader(this.parameters);
        double value1;
        double value2;
        try {
            value1 = reader.readDouble();
            value2 = reader.readDouble();
            reader.end();
        } catch (ParameterReader.ParameterException e) {
            return e.getState();
        }
        return executeImpl(context, value1, value2);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, double value1, double value2);
}
