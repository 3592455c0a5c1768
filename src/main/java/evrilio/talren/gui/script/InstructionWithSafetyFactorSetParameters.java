package evrilio.talren.gui.script;

/**
 * Instruction naming a safety factor set either by its name between double quotes
 * ("jeucoefficients "Unitaire"") or by its index ("jeucoefficients 0").
 */
public abstract class InstructionWithSafetyFactorSetParameters extends InstructionWithParameters {

    public InstructionWithSafetyFactorSetParameters(String rawString, String parameters) {
        super(rawString, parameters);
    }

    @Override
    ExecutionState execute(ExecutionContext context, ParameterReader reader) throws ParameterReader.ParameterException {
        // Only a leading double quote selects the name. Anything else is read as an index, so an
        // unquoted name gives UNPARSABLE_INTEGER and no parameter gives TOO_FEW_PARAMETERS.
        if (reader.isStringNext()) {
            String name = reader.readString();
            reader.end();
            return executeImpl(context, name);
        } else {
            int index = reader.readInteger();
            reader.end();
            return executeImpl(context, index);
        }
    }

    /**
     * Runs the instruction for a set given by its name.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, String name);

    /**
     * Runs the instruction for a set given by its index.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, int index);
}
