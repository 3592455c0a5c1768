package evrilio.talren.gui.script;

/**
 * Reads the parameters of an instruction one after the other: numbers are separated by white
 * space, strings are written between double quotes and may hold spaces ("Sable fin"). Each read
 * that fails throws the ExecutionState telling why.
 */
final class ParameterReader {

    private static final char QUOTE = '"';

    private final String parameters;
    private int position;

    ParameterReader(String parameters) {
        // A null string reads as no parameter at all: the first read gives TOO_FEW_PARAMETERS and
        // end() passes.
        this.parameters = (parameters == null) ? "" : parameters;
        this.position = 0;
    }

    /**
     * @return true if a parameter is left to read
     */
    boolean hasMore() {
        // Skipping moves the position, so after any check it sits on the first character of the
        // next parameter. readString and readToken rely on that.
        skipWhiteSpace();
        return position < parameters.length();
    }

    /**
     * @return true if the next parameter is a string (it starts with a double quote)
     */
    boolean isStringNext() {
        return hasMore() && parameters.charAt(position) == QUOTE;
    }

    /**
     * Reads a string written between double quotes.
     */
    String readString() throws ParameterException {
        if (!hasMore()) {
            throw new ParameterException(ExecutionState.TOO_FEW_PARAMETERS);
        }
        if (parameters.charAt(position) != QUOTE) {
            throw new ParameterException(ExecutionState.OPENING_QUOTES_NOT_FOUND);
        }
        // There is no escape character: the string ends at the next double quote, so a string can
        // never hold one.
        int closingIndex = parameters.indexOf(QUOTE, position + 1);
        if (closingIndex == -1) {
            throw new ParameterException(ExecutionState.CLOSING_QUOTES_NOT_FOUND);
        }
        String string = parameters.substring(position + 1, closingIndex);
        // Nothing needs to separate the closing quote from the next parameter: ""a"5" reads "a"
        // and then 5.
        position = closingIndex + 1;
        if (string.isEmpty()) {
            throw new ParameterException(ExecutionState.EMPTY_STRING);
        }
        return string;
    }

    /**
     * Reads a decimal number written with a dot (12.5).
     */
    double readDouble() throws ParameterException {
        String token = readToken();
        try {
            // Double.parseDouble also takes forms such as "1e3", "NaN" and "Infinity", and rejects
            // a decimal comma such as "12,5".
            return Double.parseDouble(token);
        } catch (NumberFormatException e) {
            throw new ParameterException(ExecutionState.UNPARSABLE_DOUBLE);
        }
    }

    /**
     * Reads an integer number.
     */
    int readInteger() throws ParameterException {
        String token = readToken();
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new ParameterException(ExecutionState.UNPARSABLE_INTEGER);
        }
    }

    /**
     * Checks that every parameter has been read.
     */
    void end() throws ParameterException {
        if (hasMore()) {
            throw new ParameterException(ExecutionState.TOO_MANY_PARAMETERS);
        }
    }

    private String readToken() throws ParameterException {
        if (!hasMore()) {
            throw new ParameterException(ExecutionState.TOO_FEW_PARAMETERS);
        }
        int start = position;
        // A token ends only at white space, so a quote glued to a number ("5"a") stays in the
        // token and fails to parse.
        while (position < parameters.length() && !Character.isWhitespace(parameters.charAt(position))) {
            position++;
        }
        return parameters.substring(start, position);
    }

    private void skipWhiteSpace() {
        while (position < parameters.length() && Character.isWhitespace(parameters.charAt(position))) {
            position++;
        }
    }

    /**
     * A parameter that cannot be read, with the state the instruction reports.
     */
    static final class ParameterException extends Exception {

        private static final long serialVersionUID = 1L;

        private final ExecutionState state;

        ParameterException(ExecutionState state) {
            super(state.toString());
            this.state = state;
        }

        ExecutionState getState() {
            return this.state;
        }
    }
}
