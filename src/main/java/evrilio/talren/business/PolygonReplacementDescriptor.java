package evrilio.talren.business;

import org.apache.commons.math3.util.Pair;

import evrilio.common.Sequence;

/**
 * Informations about a change affecting the polygons.
 * <p>
 * A {@code PolygonReplacementDescriptor} is built by a {@link PolygonReplacementDescriptorBuilder}.
 */
public interface PolygonReplacementDescriptor
{
    /**
     * Describes the replaced polygons and the polygons which replace them.
     * <p>
     * If the key is null, the polygons in the value list are added, and do not come from a
     * replacement.<br>
     * If the value is an empty list, the polygon in the key is removed with no replacement.
     * 
     * @see #getAddedPolygons()
     * @see #getRemovedPolygons()
     * @return the replacements
     */
    Sequence<Pair<ReadOnlyPolygon, Sequence<Polygon>>> getPolygonReplacements();
    
    /**
     * @return all polygons which are just added with no replacement 
     */
    Sequence<Polygon> getAddedPolygons();

    /**
     * @return all polygons which are removed with no replacement
     */
    Sequence<ReadOnlyPolygon> getRemovedPolygons();
}
