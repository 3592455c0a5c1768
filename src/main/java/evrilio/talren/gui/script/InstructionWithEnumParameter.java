package evrilio.talren.gui.script;

import java.util.function.IntFunction;

/**
 * Instruction taking one constant of an enumeration, written as its code ("exploration 1").
 *
 * @param <E> the enumeration
 */
public abstract class InstructionWithEnumParameter<E extends Enum<E>> extends AbstractInstruction {

    private final String parameters;
    /**
     * Gives the constant of a code, or null for a code that has none.
     */
    private final IntFunction<E> decoder;

    public InstructionWithEnumParameter(String rawString, String parameters, IntFunction<E> decoder) {
        super(rawString);
        this.parameters = parameters;
        this.decoder = decoder;
    }

    @Override
    public ExecutionState execute(ExecutionContext context) {
        ParameterReader reader = new ParameterReader(this.parameters);
        int code;
        try {
            code = reader.readInteger();
            reader.end();
        } catch (ParameterReader.ParameterException e) {
            return e.getState();
        }
        E value = this.decoder.apply(code);
        if (value == null) {
            return ExecutionState.BAD_PARAMETERS;
        }
        return executeImpl(context, value);
    }

    /**
     * Runs the instruction once its parameter is read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, E value);
}
