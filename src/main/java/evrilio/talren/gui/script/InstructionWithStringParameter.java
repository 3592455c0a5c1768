package evrilio.talren.gui.script;

/**
 * Instruction taking one string between double quotes ("titre "Mur de soutènement"").
 */
public abstract class InstructionWithStringParameter extends AbstractInstruction {

    private final String parameters;

    public InstructionWithStringParameter(String rawString, String parameters) {
        super(rawString);
        this.parameters = parameters;
    }

    @Override
    public ExecutionState execute(ExecutionContext context) {
        ParameterReader reader = new ParameterReader(this.parameters);
        String string;
        try {
            string = reader.readString();
            reader.end();
        } catch (ParameterReader.ParameterException e) {
            return e.getState();
        }
        return executeImpl(context, string);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, String string);
}
