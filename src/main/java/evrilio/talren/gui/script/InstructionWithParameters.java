package evrilio.talren.gui.script;

/**
 * Instruction taking parameters, which the subclass reads: a parameter that cannot be read ends
 * the instruction with the state telling why.
 */
abstract class InstructionWithParameters extends AbstractInstruction {

    private final String parameters;

    InstructionWithParameters(String rawString, String parameters) {
        super(rawString);
        this.parameters = parameters;
    }

    @Override
    public ExecutionState execute(ExecutionContext context) {
        try {
            // A new reader on each run, so running the same instruction again starts from its
            // first parameter. A parameter that cannot be read comes back as a state, not an
            // exception.
            return execute(context, new ParameterReader(this.parameters));
        } catch (ParameterReader.ParameterException e) {
            return e.getState();
        }
    }

    /**
     * Reads the parameters up to their end, then runs the instruction with them.
     */
    abstract ExecutionState execute(ExecutionContext context, ParameterReader reader) throws ParameterReader.ParameterException;
}
