package evrilio.talren.gui.script;

/**
 * Instruction giving a soil layer to the polygon holding a point: the name of the layer between double quotes and the coordinates of the point ("affectationsol "Argile" 5 -2").
 */
public abstract class InstructionWithSoilAffectationParameters extends InstructionWithParameters {

    public InstructionWithSoilAffectationParameters(String rawString, String parameters) {
        super(rawString, parameters);
    }

    @Override
    ExecutionState execute(ExecutionContext context, ParameterReader reader) throws ParameterReader.ParameterException {
        // The name must come first: parameters "5 -2 "Argile"" fail at once with
        // OPENING_QUOTES_NOT_FOUND, and nothing reaches executeImpl.
        String name = reader.readString();
        double x = reader.readDouble();
        double y = reader.readDouble();
        reader.end();
        return executeImpl(context, name, x, y);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, String name, double x, double y);
}
