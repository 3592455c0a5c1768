package evrilio.talren.gui.script;

/**
 * Instruction giving a soil layer to the polygon holding a point: the name of the layer between double quotes and the coordinates of the point ("affectationsol "Argile" 5 -2").
 */
public abstract class InstructionWithSoilAffectationParameters extends AbstractInstruction {

    private final String parameters;

    public InstructionWithSoilAffectationParameters(String rawString, String parameters) {
        super(rawString);
        this.parameters = parameters;
    }

    @Override
    public ExecutionState execute(ExecutionContext context) {
        ParameterReader reader = new ParameterReader(this.parameters);
        String name;
        double x;
        double y;
        try {
            name = reader.readString();
            x = reader.readDouble();
            y = reader.readDouble();
            reader.end();
        } catch (ParameterReader.ParameterException e) {
            return e.getState();
        }
        return executeImpl(context, name, x, y);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, String name, double x, double y);
}
