package evrilio.common.xml;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * The {@link SmartElement} of the program: a JDOM element whose child elements are all
 * {@code DefaultSmartElement}s, so a tree of them can be written as it is by an
 * {@code org.jdom.output.XMLOutputter} (see {@link Root#plant(SmartElement)}). A tree read by a
 * {@code org.jdom.input.SAXBuilder} is turned into one by {@link XMLUtils#convertXMLTree(Element)}.
 */
public class DefaultSmartElement extends Element implements SmartElement
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates an element with no namespace.
     *
     * @param name the name of the element
     *
     * @throws org.jdom.IllegalNameException if the name is not a legal XML name
     */
    public DefaultSmartElement(final String name) {
        super(name);
    }

    /**
     * Creates an element in a namespace.
     *
     * @param name the local name of the element
     * @param namespace the namespace of the element
     *
     * @throws org.jdom.IllegalNameException if the name is not a legal XML name
     */
    public DefaultSmartElement(final String name, final Namespace namespace) {
        super(name, namespace);
    }

    // Content

    @Override
    public DefaultSmartElement setText(final String text) {
        super.setText(text);
        return this;
    }

    @Override
    public void addContent2(final String text) {
        addContent(text);
    }

    @Override
    public void addContent2(final SmartElement child) {
        // The cast requires every SmartElement added to be an Element; any other implementation
        // throws ClassCastException.
        addContent((Element)child);
    }

    @Override
    public void addContent2(final XMLExportablePrototype child, final String elementName) {
        // A null child adds nothing, and no element is created.
        if (child != null) addContent2(child.exportToXML(elementName));
    }

    @Override
    public void addContent(final XMLExportablePrototype child, final String elementName) {
        addContent2(child, elementName);
    }

    // Attributes

    @Override
    public void setAttribute2(final String name, final Object value) {
        // Null removes the attribute rather than writing "null", so reading it back gives the
        // default.
        if (value == null) removeAttribute(name);
        else setAttribute(name, toText(value));
    }

    @Override
    public void setAttribute(final String name, final Object value) {
        setAttribute2(name, value);
    }

    @Override
    public Sequence<Attribute> getAttributes2() {
        final List2<Attribute> attributes = new SmartList<>();
        // JDOM 1 returns untyped lists, hence the cast of each item. Changing the returned list
        // does not change the element.
        for (final Object attribute: getAttributes()) attributes.add((Attribute)attribute);
        return attributes;
    }

    @Override
    public boolean attributeExists2(final String name) {
        // Looks only at attributes without a namespace. An attribute whose value is empty still
        // counts as existing.
        return getAttribute(name) != null;
    }

    @Override
    public boolean attributeExists(final String name) {
        return attributeExists2(name);
    }

    @Override
    public String getAttributeValue2(final String name) {
        return getAttributeValue(name);
    }

    @Override
    public String getAttributeValue2(final String name, final String defaultValue) {
        final String text = getAttributeValue(name);
        // Empty text counts as absent here, unlike the one-argument form, which returns "" as it
        // is.
        return text == null || text.isEmpty() ? defaultValue : text;
    }

    @Override
    public <T> T getAttributeValue2(final Class<T> type, final String name) {
        // An absent or empty attribute gives null.
        return getAttributeValue2(type, name, null);
    }

    @Override
    public <T> T getAttributeValue(final Class<T> type, final String name) {
        return getAttributeValue2(type, name, null);
    }

    @Override
    public <T> T getAttributeValue2(final Class<T> type, final String name, final T defaultValue) {
        final String text = getAttributeValue(name);
        // Only absent or empty text gives the default. Present but malformed text throws, for
        // example NumberFormatException for " 1x" read as Integer.
        if (text == null || text.isEmpty()) return defaultValue;
        return fromText(type, text);
    }

    // Children

    @Override
    public boolean childExists2(final String name) {
        return getChild2(name) != null;
    }

    @Override
    public SmartElement getChild2(final String name) {
        for (final Object child: getChildren()) {
            // The first child with that local name is returned, in any namespace. Every child must
            // be a SmartElement, or the cast throws ClassCastException.
            if (((Element)child).getName().equals(name)) return (SmartElement)child;
        }
        return null;
    }

    @Override
    public Sequence<SmartElement> getChildren2() {
        final List2<SmartElement> children = new SmartList<>();
        // A new list each call: adding to it or removing from it leaves the children of the
        // element unchanged.
        for (final Object child: getChildren()) children.add((SmartElement)child);
        return children;
    }

    @Override
    public Sequence<SmartElement> getChildren2(final String name) {
        return children(name);
    }

    @Override
    public List<SmartElement> getChildren(final String name) {
        return children(name);
    }

    /**
     * Children are matched by their local name whatever their namespace, unlike
     * {@link Element#getChild(String)}, so files with a default namespace read the same.
     */
    private SmartList<SmartElement> children(final String name) {
        final SmartList<SmartElement> children = new SmartList<>();
        for (final Object child: getChildren()) {
            if (((Element)child).getName().equals(name)) children.add((SmartElement)child);
        }
        return children;
    }

    // Conversions

    /**
     * Writes a value as attribute text: enum constants by their name (not their toString, which is
     * often a translated label), everything else by its toString.
     */
    private static String toText(final Object value) {
        if (value instanceof Enum) return ((Enum<?>)value).name();
        return value.toString();
    }

    /**
     * Reads attribute text written by {@link #toText(Object)} as the given type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T fromText(final Class<T> type, final String text) {
        final Object value;
        // Strings are returned untrimmed while other types are trimmed, so " 12 " reads as 12 for
        // Integer. Primitive classes such as int.class do not match Integer.class and are rejected
        // as unsupported. Enum names are matched case-sensitively, and an unknown name throws
        // IllegalArgumentException.
        if (type == String.class) value = text;
        else if (type == Double.class) value = Double.valueOf(text.trim());
        else if (type == Integer.class) value = Integer.valueOf(text.trim());
        else if (type == Long.class) value = Long.valueOf(text.trim());
        else if (type == Float.class) value = Float.valueOf(text.trim());
        else if (type == Short.class) value = Short.valueOf(text.trim());
        else if (type == Byte.class) value = Byte.valueOf(text.trim());
        else if (type == Boolean.class) {
            // Strict, so a damaged value is not silently read as false.
            if (text.trim().equalsIgnoreCase("true")) value = Boolean.TRUE;
            else if (text.trim().equalsIgnoreCase("false")) value = Boolean.FALSE;
            else throw new IllegalArgumentException("Not a boolean: \"" + text + "\"");
        }
        else if (type.isEnum()) value = Enum.valueOf((Class)type, text.trim());
        else throw new IllegalArgumentException("Unsupported attribute type: " + type.getName());
        // Unchecked, but each branch yields an instance of the requested type.
        return (T)value;
    }
}
