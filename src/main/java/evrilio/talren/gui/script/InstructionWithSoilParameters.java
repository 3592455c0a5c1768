package evrilio.talren.gui.script;

/**
 * Instruction defining a soil layer: its name between double quotes, its volumic weight, its cohesion and its friction angle ("sol "Argile" 20 10 25").
 */
public abstract class InstructionWithSoilParameters extends AbstractInstruction {

    private final String parameters;

    public InstructionWithSoilParameters(String rawString, String parameters) {
        super(rawString);
        this.parameters = parameters;
    }

    @Override
    public ExecutionState execute(ExecutionContext context) {
        ParameterReader reader = new ParameterReader(this.parameters);
        String name;
        double volumicWeight;
        double cohesion;
        double frictionAngle;
        try {
            name = reader.readString();
            volumicWeight = reader.readDouble();
            cohesion = reader.readDouble();
            frictionAngle = reader.readDouble();
            reader.end();
        } catch (ParameterReader.ParameterException e) {
            return e.getState();
        }
        return executeImpl(context, name, volumicWeight, cohesion, frictionAngle);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, String name, double volumicWeight, double cohesion, double frictionAngle);
}
