package evrilio.common;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 * Interface for a formatter that writes string values with given patterns, and client programs handle them without dealing with the parsing of the string
 **/
public interface Formatter {
    /**
     * Shared instance built from Swing's default number format; every caller uses the same object.
     */
    Formatter DEFAULT_FORMATTER = new GUIFactory.SmartNumberFormatter((DecimalFormat)(new NumberFormatter().getFormat()));

    String valueToString(double value) throws ParseException;

    default String format(double value) {
        try {
            return valueToString(value);
        } catch (ParseException exception) { return "#"; }
    }

    /**
     * Rounds a value to what the pattern can display by formatting and reparsing it; on parse
     * failure the input comes back unchanged.
     */
    default double truncate(double unformattedValue) {
        try {
            return ((Number) stringToValue(valueToString(unformattedValue))).doubleValue(); }
        catch (ParseException exception) { return unformattedValue; }
    }

    String valueToString(Object value) throws ParseException;
    Object stringToValue(String text) throws ParseException;
    Format getFormat();
}
