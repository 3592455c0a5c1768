package evrilio.common.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * A {@link ReferenceContainer} kept in a map.
 */
public class DefaultReferenceContainer implements ReferenceContainer
{
    private final Map<String, Object> references = new HashMap<>();

    @Override
    public void addReference(final String id, final Object value) {
        // An id added twice keeps only the last value.
        references.put(id, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getReference(final String id) throws ReferenceNotFoundException {
        // A reference added as null is found, and gives null.
        if (!references.containsKey(id)) throw new ReferenceNotFoundException(id);
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
        // result, not here.
        return (T)references.get(id);
    }
}
