package evrilio.talren.gui.script;

/**
 * Instruction defining a soil layer: its name between double quotes, its volumic weight, its cohesion and its friction angle ("sol "Argile" 20 10 25").
 */
public abstract class InstructionWithSoilParameters extends InstructionWithParameters {

    public InstructionWithSoilParameters(String rawString, String parameters) {
        super(rawString, parameters);
    }

    @Override
    ExecutionState execute(ExecutionContext context, ParameterReader reader) throws ParameterReader.ParameterException {
        // The numbers are not range-checked here, so a negative weight or angle reaches
        // executeImpl as written. Parameters ""Argile" 20 10" fail with TOO_FEW_PARAMETERS.
        String name = reader.readString();
        double volumicWeight = reader.readDouble();
        double cohesion = reader.readDouble();
        double frictionAngle = reader.readDouble();
        reader.end();
        return executeImpl(context, name, volumicWeight, cohesion, frictionAngle);
    }

    /**
     * Runs the instruction once its parameters are read.
     */
    protected abstract ExecutionState executeImpl(ExecutionContext context, String name, double volumicWeight, double cohesion, double frictionAngle);
}
