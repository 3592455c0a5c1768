package evrilio.common;

/**
 * Name: ToBeReplacedString<br>
 * Description: A string pattern with a single replacement specified.
 */
public interface ToBeReplacedString
{
    /**
     * Returns the result of the replacement
     * @param replacement replacement to replace the string with
     * @return replacement result
     */
    StringPattern replacedBy(String replacement);
}
