package evrilio.talren.gui.script;

/**
 * Instruction taking no parameter. Its parameters are not read: an instruction that is not known
 * takes whatever follows its command.
 */
public abstract class InstructionWithoutParameter extends AbstractInstruction {

    public InstructionWithoutParameter(String rawString) {
        super(rawString);
    }

    @Override
    public ExecutionState execute(ExecutionContext context) {
        // No ParameterReader is made, so text after the command is never reported as
        // TOO_MANY_PARAMETERS.
        return executeImpl(context);
    }

    /**
     * Runs the instruction.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context);
}
