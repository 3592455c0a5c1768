/*
 * Checked exception for input/output failures, offering the four standard message and cause
 * constructors of Exception.
 */
package evrilio.common.io;

/**
 * Name: OIException<br>
 * Description: Exception for input/output operations.
 */
public class OIException extends Exception
{
    public OIException() {}

    public OIException(String message)
    {
        super(message);
    }

    public OIException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public OIException(Throwable cause)
    {
        super(cause);
    }
}
