package evrilio.common;

/**
 * Class containing a localized string that takes patterns to replace by parameterizable strings.
 */

public interface StringPattern {

/**
 * Sets the value of the next "pattern" by the "string" parameter.
 *
 * @param string The string by which to replace the pattern.
 * @return The intermediate ToBeReplacedString object to set the new string pattern/value couples.
 */

public ToBeReplacedString withString(final String string);

/**
 * Returns the compiled value of the string with the pattern/value substitutions.
 *
 * @return The compiled value of the string with the pattern/value substitutions.
 */

public String compiled();

}  // public interface StringPattern
