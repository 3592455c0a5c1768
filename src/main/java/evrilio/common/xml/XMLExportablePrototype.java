package evrilio.common.xml;

/**
 * An object that can be exported as an XML element.
 * <p>
 * The class constants name the types of the typed attribute readers of {@link SmartElement}, as
 * in {@code element.getAttributeValue2(DOUBLE, "x")}.
 */
public interface XMLExportablePrototype
{
    /**
     * Typed class constants let the generic readers return the right type without a cast:
     * getAttributeValue2(DOUBLE, "x") gives a Double.
     */
    public static final Class<Double> DOUBLE = Double.class;

    public static final Class<Integer> INTEGER = Integer.class;

    public static final Class<Long> LONG = Long.class;

    public static final Class<Boolean> BOOLEAN = Boolean.class;

    /**
     * Exports this object.
     *
     * @param elementName the name of the element to create
     *
     * @return a new element holding this object
     */
    public SmartElement exportToXML(String elementName);
}
