package evrilio.talren.gui.script;

import java.util.function.IntFunction;

/**
 * Instruction taking one constant of an enumeration, written as its code ("exploration 1").
 *
 * @param <E> the enumeration
 */
public abstract class InstructionWithEnumParameter<E extends Enum<E>> extends InstructionWithParameters {

    /**
     * Gives the constant of a code, or null for a code that has none.
     */
    private final IntFunction<E> decoder;

    public InstructionWithEnumParameter(String rawString, String parameters, IntFunction<E> decoder) {
        super(rawString, parameters);
        this.decoder = decoder;
    }

    @Override
    ExecutionState execute(ExecutionContext context, ParameterReader reader) throws ParameterReader.ParameterException {
        int code = reader.readInteger();
        // Extra parameters are reported before the code is decoded, so parameters "1 2" give
        // TOO_MANY_PARAMETERS whatever code 1 stands for.
        reader.end();
        E value = this.decoder.apply(code);
        // An integer the decoder does not know gives BAD_PARAMETERS. A code that is not an integer
        // at all already failed with UNPARSABLE_INTEGER.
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
