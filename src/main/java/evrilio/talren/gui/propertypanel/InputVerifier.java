package evrilio.talren.gui.propertypanel;

/**
 * Describes the signature of a method use to check if the content of a text field is correct.
 */
@FunctionalInterface
public interface InputVerifier {
    /**
     * Checks the content of the text field.
     * <p>
     * This method is invoked each time a change is made to the content of the text field.
     *
     * @param input the content of the text field
     * @return true or false whether the input is correct
     */
    boolean isInputValid(String input);
}
