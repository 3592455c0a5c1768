package evrilio.common.property;

/**
 * Root interface of the properties, values that an object exposes to be read.
 */
public interface Property
{
}
