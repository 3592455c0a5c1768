package evrilio.common.xml;

/**
 * An object that can be exported as an XML element and imported back by the importer class
 * {@code I}.
 *
 * @param <T> the type of the object
 * @param <I> the importer class, which has a constructor without parameters
 */
public interface XMLExportable<T, I extends XMLImporter<T>> extends XMLExportablePrototype
{
}
