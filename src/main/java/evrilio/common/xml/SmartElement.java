package evrilio.common.xml;

import java.util.List;

import org.jdom.Attribute;

import evrilio.common.Sequence;

/**
 * An XML element with typed attributes, as written by {@link XMLExportable#exportToXML(String)}
 * and read by the {@link XMLImporter}s.
 * <p>
 * A value written with {@link #setAttribute2(String, Object)} reads back identically with
 * {@link #getAttributeValue2(Class, String)}: strings as they are, numbers and booleans in their
 * {@code toString} form, enum constants by their name. A {@code null} value writes no attribute,
 * and a missing attribute reads back as {@code null} (or as the given default value), so does an
 * empty one for the typed readers. A value that cannot be read as the asked type throws an
 * {@link IllegalArgumentException} (a {@link NumberFormatException} for the numbers).
 * <p>
 * Children are looked up by their name, whatever their namespace; a missing child is
 * {@code null}. The methods without the "2" suffix do the same as their "2" forms.
 */
public interface SmartElement
{
    /**
     * @return the name of this element
     */
    public String getName();

    /**
     * @return the text directly held by this element, the empty string if none
     */
    public String getText();

    /**
     * @return the text of this element and of all its descendants, in document order
     */
    public String getValue();

    /**
     * Replaces the content of this element by a text.
     *
     * @param text the text
     *
     * @return this element
     */
    public SmartElement setText(String text);

    /**
     * Adds a text after the content of this element.
     *
     * @param text the text to add
     */
    public void addContent2(String text);

    /**
     * Adds a child element after the content of this element.
     *
     * @param child the child to add, which must have no parent yet
     */
    public void addContent2(SmartElement child);

    /**
     * Exports an object and adds it as a child; a {@code null} object adds nothing, so it reads
     * back as a missing child.
     *
     * @param child the object to export
     * @param elementName the name of the child element
     */
    public void addContent2(XMLExportablePrototype child, String elementName);

    /**
     * Same as {@link #addContent2(XMLExportablePrototype, String)}.
     */
    public void addContent(XMLExportablePrototype child, String elementName);

    /**
     * Sets an attribute; a {@code null} value removes it.
     *
     * @param name the name of the attribute
     * @param value a string, a number, a boolean, an enum constant (written by its name), or any
     *            other object (written by its {@code toString})
     */
    public void setAttribute2(String name, Object value);

    /**
     * Same as {@link #setAttribute2(String, Object)}.
     */
    public void setAttribute(String name, Object value);

    /**
     * @return a new sequence of the attributes of this element, in document order
     */
    public Sequence<Attribute> getAttributes2();

    /**
     * @param name the name of an attribute
     *
     * @return {@code true} if and only if this element has this attribute
     */
    public boolean attributeExists2(String name);

    /**
     * Same as {@link #attributeExists2(String)}.
     */
    public boolean attributeExists(String name);

    /**
     * @param name the name of an attribute
     *
     * @return the value of the attribute as written, {@code null} if the attribute is missing
     */
    public String getAttributeValue2(String name);

    /**
     * Same as {@link #getAttributeValue2(String)}.
     */
    public String getAttributeValue(String name);

    /**
     * @param name the name of an attribute
     * @param defaultValue the value returned when the attribute is missing or empty
     *
     * @return the value of the attribute, or the default value
     */
    public String getAttributeValue2(String name, String defaultValue);

    /**
     * Reads an attribute as a given type.
     *
     * @param type the type: {@code String}, a number type ({@link XMLExportablePrototype#DOUBLE},
     *            {@link XMLExportablePrototype#INTEGER}, {@link XMLExportablePrototype#LONG}...),
     *            {@link XMLExportablePrototype#BOOLEAN} or an enum
     * @param name the name of the attribute
     *
     * @return the value, {@code null} if the attribute is missing or empty
     *
     * @throws IllegalArgumentException if the value cannot be read as the given type
     */
    public <T> T getAttributeValue2(Class<T> type, String name);

    /**
     * Same as {@link #getAttributeValue2(Class, String)}.
     */
    public <T> T getAttributeValue(Class<T> type, String name);

    /**
     * Reads an attribute as a given type, see {@link #getAttributeValue2(Class, String)}.
     *
     * @param defaultValue the value returned when the attribute is missing or empty
     */
    public <T> T getAttributeValue2(Class<T> type, String name, T defaultValue);

    /**
     * @param name the name of a child element
     *
     * @return {@code true} if and only if this element has a child of this name
     */
    public boolean childExists2(String name);

    /**
     * @param name the name of a child element
     *
     * @return the first child of this name, {@code null} if none
     */
    public SmartElement getChild2(String name);

    /**
     * @return a new sequence of all the child elements, in document order
     */
    public Sequence<SmartElement> getChildren2();

    /**
     * @param name the name of the children
     *
     * @return a new sequence of the child elements of this name, in document order
     */
    public Sequence<SmartElement> getChildren2(String name);

    /**
     * Same as {@link #getChildren2(String)}, as a list.
     */
    public List<SmartElement> getChildren(String name);
}
