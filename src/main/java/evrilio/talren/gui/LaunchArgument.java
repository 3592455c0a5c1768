package evrilio.talren.gui;

/**
 * One command line argument made of a '--' commutator and its parameter.
 */
public class LaunchArgument {

    /**
     * An argument is composed of a commutator (an '--'-prefixed command) and a parameter to be given to the commutator.
     * It is not always necessary to give a commutator, the default commutator will be the '--open' one
     */
    private final String commutator; //The commutator
    private final String parameter; //The parameter to be given to the commutator

    /**
     * The default commutator, to be used when none is provided
     */
    public static final String DEFAULT_COMMUTATOR = "--open";

    /**
     * Creates an argument using the default commutator
     * @param parameter the parameter to be given to the command
     */
    public LaunchArgument(String parameter) {
        // The one-argument form always uses the '--open' commutator.
        commutator = DEFAULT_COMMUTATOR;
        this.parameter = parameter;
    }

    /**
     * Creates an argument composed of the indicated commutator and parameter
     * @param commutator the commutator of the argument
     * @param parameter the parameter of the argument
     */
    public LaunchArgument(String commutator, String parameter) {
        this.commutator = commutator;
        this.parameter = parameter;
    }

    /**
     * Returns the commutator of the argument
     * @return the commutator of the argument
     */
    public String getCommutator() {
        return commutator;
    }

    /**
     * Returns the parameter of the argument
     * @return the parameter of the argument
     */
    public String getParameter() {
        return parameter;
    }
}
