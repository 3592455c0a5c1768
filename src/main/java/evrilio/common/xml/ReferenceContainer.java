package evrilio.common.xml;

/**
 * Holds the objects already imported from XML under an identifier, so the objects imported later
 * can refer to them (their owner, or an object written elsewhere in the file by its serial).
 */
public interface ReferenceContainer
{
    /**
     * Adds a reference; an existing reference with the same identifier is replaced.
     *
     * @param id the identifier of the reference
     * @param value the referenced object, which may be {@code null}
     */
    public void addReference(String id, Object value);

    /**
     * Gets a reference added before.
     *
     * @param id the identifier of the reference
     *
     * @return the referenced object, {@code null} if it was added as {@code null}
     *
     * @throws ReferenceNotFoundException if no reference was added with this identifier
     */
    public <T> T getReference(String id) throws ReferenceNotFoundException;
}
