package evrilio.common.xml;

/**
 * An enum whose constants are written to XML attributes by their name, and read back with
 * {@code element.getAttributeValue2(TheEnum.class, name)}.
 */
public interface XMLExportableEnum<E extends Enum<E>>
{
}
