package evrilio.common.xml;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;

/**
 * Static helpers of the XML framework: conversion of a JDOM tree, export and import of the plain
 * geometric values and colours, and import of the {@link XMLExportable} objects through their
 * importer.
 */
public final class XMLUtils
{
    /** Importer constructors found so far, by exportable class. */
    private static final Map<Class<?>, Constructor<?>> IMPORTER_CONSTRUCTORS = new ConcurrentHashMap<>();

    private XMLUtils() {
    }

    /**
     * Copies a JDOM tree, as read by a {@code org.jdom.input.SAXBuilder}, into a tree of
     * {@link DefaultSmartElement}s; the given tree is left as it is.
     *
     * @param root the root of the tree
     *
     * @return the root of the copy
     */
    public static SmartElement convertXMLTree(final Element root) {
        return convert(root);
    }

    private static DefaultSmartElement convert(final Element element) {
        // Every element is rebuilt as a DefaultSmartElement, so the typed readers work at any
        // depth; the recursion goes as deep as the tree.
        final DefaultSmartElement copy = new DefaultSmartElement(element.getName(), element.getNamespace());
        // Extra namespace declarations are copied so that prefixed attributes and children of the
        // copy still resolve.
        for (final Object namespace: element.getAdditionalNamespaces()) {
            copy.addNamespaceDeclaration((org.jdom.Namespace)namespace);
        }
        for (final Object attribute: element.getAttributes()) {
            // Attributes and other content are cloned, since JDOM content belongs to one parent
            // and the given tree must stay unchanged.
            copy.setAttribute((Attribute)((Attribute)attribute).clone());
        }
        for (final Object content: element.getContent()) {
            if (content instanceof Element) copy.addContent(convert((Element)content));
            else copy.addContent((Content)((Content)content).clone());
        }
        return copy;
    }

    // Plain values

    /**
     * Exports a point as an element with the attributes "x" and "y".
     */
    public static SmartElement exportToXML(final Point2D point, final String elementName) {
        final SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("x", point.getX());
        element.setAttribute2("y", point.getY());
        return element;
    }

    /**
     * Imports a point exported by {@link #exportToXML(Point2D, String)}.
     */
    public static Point2D importPointFromXML(final SmartElement element) {
        // A missing "x" or "y" reads as null, and unboxing it for the constructor throws a
        // NullPointerException.
        return new Point2D.Double(
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"),
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"));
    }

    /**
     * Exports a colour as an element with the attributes "red", "green", "blue" and "alpha".
     */
    public static SmartElement exportToXML(final Color color, final String elementName) {
        final SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("red", color.getRed());
        element.setAttribute2("green", color.getGreen());
        element.setAttribute2("blue", color.getBlue());
        element.setAttribute2("alpha", color.getAlpha());
        return element;
    }

    /**
     * Imports a colour exported by {@link #exportToXML(Color, String)}; a missing alpha gives an
     * opaque colour.
     */
    public static Color importColorFromXML(final SmartElement element) {
        // Only alpha has a default; a missing colour channel throws on unboxing, and a value
        // outside 0 to 255 makes the Color constructor throw.
        return new Color(
                element.getAttributeValue2(XMLExportablePrototype.INTEGER, "red"),
                element.getAttributeValue2(XMLExportablePrototype.INTEGER, "green"),
                element.getAttributeValue2(XMLExportablePrototype.INTEGER, "blue"),
                element.getAttributeValue2(XMLExportablePrototype.INTEGER, "alpha", 255));
    }

    /**
     * Exports a rectangle (the frame of a shape) as an element with the attributes "x", "y",
     * "width" and "height".
     */
    public static SmartElement exportToXML(final RectangularShape shape, final String elementName) {
        final SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("x", shape.getX());
        element.setAttribute2("y", shape.getY());
        element.setAttribute2("width", shape.getWidth());
        element.setAttribute2("height", shape.getHeight());
        return element;
    }

    /**
     * Imports a rectangle exported by {@link #exportToXML(RectangularShape, String)}.
     */
    public static RectangularShape importRectangularShapeFromXML(final SmartElement element) {
        return new Rectangle2D.Double(
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"),
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"),
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "width"),
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "height"));
    }

    // Exportable objects

    /**
     * Imports an object with the importer named by its class ({@code I} in
     * {@code XMLExportable<T, I>}), created with its constructor without parameters.
     *
     * @param type the class of the object
     * @param element the element written by the object's {@code exportToXML}
     * @param referenceContainer the objects imported before
     *
     * @return the imported object, typed as the caller needs it (a type the object has)
     *
     * @throws ReferenceNotFoundException if a reference the object needs is missing
     * @throws Exception if the element cannot be read, or the class names no importer that can be
     *             created
     */
    @SuppressWarnings("unchecked")
    public static <R> R importFromXML(final Class<? extends XMLExportable<?, ?>> type,
            final SmartElement element, final ReferenceContainer referenceContainer)
            throws ReferenceNotFoundException, Exception {
        // A new importer is created for every call, so an importer may keep state for a single
        // import; only the constructor is cached.
        final XMLImporter<?> importer = (XMLImporter<?>)importerConstructor(type).newInstance();
        return (R)importer.importFromXML(element, referenceContainer);
    }

    /**
     * Same as {@link #importFromXML(Class, SmartElement, ReferenceContainer)}, but gives the
     * default value when there is no element to import.
     *
     * @param element the element, or {@code null}
     * @param defaultValue the object returned when the element is {@code null}
     */
    @SuppressWarnings("unchecked")
    public static <R, E> R importFromXML(final Class<? extends XMLExportable<?, ?>> type,
            final SmartElement element, final ReferenceContainer referenceContainer, final E defaultValue)
            throws ReferenceNotFoundException, Exception {
        // The default goes through an unchecked cast, so a default of the wrong type fails only
        // where the caller uses the result.
        if (element == null) return (R)defaultValue;
        return importFromXML(type, element, referenceContainer);
    }

    private static Constructor<?> importerConstructor(final Class<?> type) throws NoSuchMethodException {
        // Lookup and store are not atomic: two threads may both resolve the same class, and the
        // last put stores an equivalent constructor.
        Constructor<?> constructor = IMPORTER_CONSTRUCTORS.get(type);
        if (constructor == null) {
            final Class<?> importerClass = findImporterClass(type);
            if (importerClass == null) {
                // A class declaring no importer, or one given by a type variable or wildcard, ends
                // here.
                throw new IllegalArgumentException("No importer declared by " + type.getName());
            }
            // Throws NoSuchMethodException when the importer has no constructor without
            // parameters; setAccessible allows a private class or constructor.
            constructor = importerClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            IMPORTER_CONSTRUCTORS.put(type, constructor);
        }
        return constructor;
    }

    /**
     * Finds the second type argument of XMLExportable in the declarations of the class, its
     * interfaces and its superclasses; null if none names a class.
     */
    private static Class<?> findImporterClass(final Class<?> type) {
        if (type == null) return null;
        // Interfaces are searched before the superclass, depth first, and the first XMLExportable
        // found decides.
        for (final Type superType: type.getGenericInterfaces()) {
            final Class<?> found = findImporterClass(superType);
            if (found != null) return found;
        }
        final Type superclass = type.getGenericSuperclass();
        return superclass == null ? null : findImporterClass(superclass);
    }

    private static Class<?> findImporterClass(final Type type) {
        if (type instanceof ParameterizedType) {
            final ParameterizedType parameterized = (ParameterizedType)type;
            if (parameterized.getRawType() == XMLExportable.class) {
                final Type importer = parameterized.getActualTypeArguments()[1];
                if (importer instanceof Class) return (Class<?>)importer;
                if (importer instanceof ParameterizedType) return (Class<?>)((ParameterizedType)importer).getRawType();
                return null;
            }
            // Another parameterized type is searched through its raw class, so a type argument
            // passed down to XMLExportable is not followed.
            return findImporterClass((Class<?>)parameterized.getRawType());
        }
        if (type instanceof Class) return findImporterClass((Class<?>)type);
        return null;
    }
}
