package evrilio.common.xml;

/**
 * Thrown when an XML import asks a {@link ReferenceContainer} for a reference that was never
 * added to it.
 */
public class ReferenceNotFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception for a missing reference.
     *
     * @param id the identifier of the missing reference
     */
    public ReferenceNotFoundException(final String id) {
        // The identifier goes into the message, so a failed import names the missing reference.
        super("Reference not found (" + id + ")");
    }
}
