/*
 * Resolves a type name read from XML to an exportable class under a given base class, then hands
 * that class to XMLUtils to build the object. findClass consults the per-importer historical
 * associations or the shared cache. findClassImpl does the actual search: the association, then
 * the name as given, then the name inside the base class's package. A resolved class that is not a
 * subtype of the base class is treated as not found, so callers get null or their default object.
 */
package evrilio.common.xml;

import java.util.HashMap;
import java.util.Map;

public class AutomaticXMLImporter<B extends XMLExportablePrototype> {
    private final Class<B> baseClass;
    private final Map<String, Class<? extends B>> historicalAssociations;
    private static final Map<String, Class<? extends XMLExportable<?, ?>>> CLASS_CACHE = new HashMap<>();

    protected AutomaticXMLImporter(final Class<B> baseClass) {
        this.baseClass = baseClass;
        this.historicalAssociations = new HashMap<>();
    }

    /**
     * Checks assignability at run time as well as through the generic bound. A second association
     * for the same name replaces the first, and returning this lets calls be chained.
     */
    public AutomaticXMLImporter<B> addHistoricalAssociation(final String typeName, final Class<? extends B> associatedClass) {
        if (!this.baseClass.isAssignableFrom(associatedClass)) {
            throw new IllegalArgumentException("Wrong specified class");
        }
        this.historicalAssociations.put(typeName, associatedClass);
        return this;
    }

    public <E extends XMLExportable<E, I>, I extends XMLImporter<E>>
    B importFromXML(final String typeName, final SmartElement element,
            final ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception
    {
        final Class<E> foundClass = this.<E, I>findClass(typeName);
        // An unknown or incompatible type yields null rather than an exception.
        if (foundClass == null) return null;
        return XMLUtils.importFromXML(foundClass, element, referenceContainer);
    }

    public <E extends XMLExportable<E, I>, I extends XMLImporter<E>>
    B importFromXML(final String typeName, final SmartElement element,
            final ReferenceContainer referenceContainer, final E defaultObject)
            throws ReferenceNotFoundException, Exception
    {
        final Class<E> foundClass = findClass(typeName);
        // With no usable class, the default object itself is returned as the result.
        if (foundClass == null) return (B)defaultObject;
        return XMLUtils.importFromXML(foundClass, element, referenceContainer, defaultObject);
    }

    /**
     * The shared static map is only reached while holding its own lock, so importers for
     * different base classes never touch it concurrently.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private synchronized <E extends XMLExportable<E, I>, I extends XMLImporter<E>>
    Class<E> findClass(final String typeName)
    {
        final Class<E> clazz;
        // The cache is static and shared by every importer, keyed by base class and type name;
        // historical associations are per importer and bypass it. Failed lookups are cached as
        // null too.
        if (this.historicalAssociations.containsKey(typeName)) {
            clazz = findClassImpl(typeName);
        } else {
            // For example, base class a.b.Shape and type Circle give the key a.b.Shape:Circle.
            final String cacheKey = this.baseClass.getName() + ":" + typeName;
            synchronized (CLASS_CACHE) {
                if (CLASS_CACHE.containsKey(cacheKey)) {
                    clazz = (Class<E>)(Class)CLASS_CACHE.get(cacheKey);
                } else {
                    clazz = findClassImpl(typeName);
                    CLASS_CACHE.put(cacheKey, clazz);
                }
            }
        }
        // A class found under the plain name need not be a subtype of the base class, so this
        // check runs on every lookup, whether the class came from the cache or not.
        if (clazz == null || !this.baseClass.isAssignableFrom(clazz)) {
            return null;
        }
        return clazz;
    }

    private static Class<?> loadExportableClass(final String className) {
        try {
            // Passing false loads the class without running its static initializers; a class that
            // is not XMLExportable is reported as not found.
            final Class<?> clazz = Class.forName(className, false, AutomaticXMLImporter.class.getClassLoader());
            return XMLExportable.class.isAssignableFrom(clazz) ? clazz : null;
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <E extends XMLExportable<E, I>, I extends XMLImporter<E>>
    Class<E> findClassImpl(final String typeName)
    {
        if (this.historicalAssociations.containsKey(typeName)) {
            return (Class<E>)(Class)this.historicalAssociations.get(typeName);
        }

        Class<E> foundClass = (Class<E>)(Class)loadExportableClass(typeName);
        if (foundClass == null) {
            // Fallback that qualifies the name with the base class's package, so Circle under base
            // a.b.Shape is also tried as a.b.Circle.
            foundClass = (Class<E>)(Class)loadExportableClass(this.baseClass.getPackage().getName() + "." + typeName);
        }
        return foundClass;
    }

    /**
     * automatically correct baseClass is not checked
     */
    public static <B extends XMLExportablePrototype>
    AutomaticXMLImporter<B> instance(final Class<B> baseClass) {
        // Each call builds a new importer with no historical associations.
        return new AutomaticXMLImporter<B>(baseClass);
    }
}
