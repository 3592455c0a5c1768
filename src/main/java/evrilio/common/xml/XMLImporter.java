package evrilio.common.xml;

/**
 * Rebuilds an object from the element its {@link XMLExportable#exportToXML(String)} wrote.
 * <p>
 * Implementations are found by {@link XMLUtils#importFromXML(Class, SmartElement,
 * ReferenceContainer)} through the second type argument of {@link XMLExportable}, and created with
 * their constructor without parameters.
 */
public interface XMLImporter<T>
{
    /**
     * Imports an object.
     *
     * @param element the element to read
     * @param referenceContainer the objects imported before, which the object may refer to
     *
     * @return the imported object
     *
     * @throws ReferenceNotFoundException if a reference the object needs is missing
     * @throws Exception if the element cannot be read
     */
    public T importFromXML(SmartElement element, ReferenceContainer referenceContainer)
            throws ReferenceNotFoundException, Exception;
}
