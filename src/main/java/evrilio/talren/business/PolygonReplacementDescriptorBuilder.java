package evrilio.talren.business;

import org.apache.commons.math3.util.Pair;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * A builder to create {@link PolygonReplacementDescriptor}.
 */
public class PolygonReplacementDescriptorBuilder
{
    private final List2<Pair<ReadOnlyPolygon, Sequence<Polygon>>> polygonReplacements;
    
    private PolygonReplacementDescriptorBuilder()
    {
        // The builder keeps adding to one list; each build() takes a copy, so later additions do
        // not affect descriptors already built.
        polygonReplacements = new SmartList<Pair<ReadOnlyPolygon, Sequence<Polygon>>>();
    }

    /**
     * For one replaced polygon, adds the replacing ones.
     * 
     * @param replacedPolygon a replaced polygon, or {@code null} if the new polygons are just added
     * @param newPolygons the polygons replacing the replaced one, empty if it is just removed
     * @return this builder, for chaining
     */
    public PolygonReplacementDescriptorBuilder addPolygonReplacement(ReadOnlyPolygon replacedPolygon, Sequence<Polygon> newPolygons)
    {
        // Nothing merges or rejects duplicates; the same key may appear in several pairs.
        polygonReplacements.add(new Pair<ReadOnlyPolygon, Sequence<Polygon>>(replacedPolygon, newPolygons));
        return this;
    }
    
    /**
     * Creates the {@link PolygonReplacementDescriptor}.
     * 
     * @return a new instance of {@link PolygonReplacementDescriptor}
     */
    public PolygonReplacementDescriptor build()
    {
        PolygonReplacementDescriptorImpl impl = new PolygonReplacementDescriptorImpl();
        // The descriptor gets its own copy of the pair list, but the inner polygon sequences are
        // shared with the caller.
        impl.polygonReplacements = polygonReplacements.cloneSequence();
        return impl;
    }
 
    /**
     * Creates a builder.
     * 
     * @return a new, empty builder
     */
    public static PolygonReplacementDescriptorBuilder builder()
    {
        return new PolygonReplacementDescriptorBuilder();
    }

    private static class PolygonReplacementDescriptorImpl implements PolygonReplacementDescriptor
    {
        private Sequence<Pair<ReadOnlyPolygon, Sequence<Polygon>>> polygonReplacements;
        
        @Override
        public Sequence<Pair<ReadOnlyPolygon, Sequence<Polygon>>> getPolygonReplacements()
        {
            return polygonReplacements;
        }

        @Override
        public Sequence<Polygon> getAddedPolygons()
        {
            // Only the first pair with a null key is returned; polygons from any later null-key
            // pairs are ignored.
            for (Pair<ReadOnlyPolygon, Sequence<Polygon>> polygonReplacement : polygonReplacements)
                if (polygonReplacement.getKey() == null)
                    return polygonReplacement.getValue().cloneSequence();
            // An empty sequence, never null, is returned when nothing was added.
            return new SmartList<>();
        }

        @Override
        public Sequence<ReadOnlyPolygon> getRemovedPolygons()
        {
            // A null-key pair with an empty value also counts here, adding a null element to the
            // removed list.
            List2<ReadOnlyPolygon> list = new SmartList<>();
            for (Pair<ReadOnlyPolygon, Sequence<Polygon>> polygonReplacement : polygonReplacements)
                if (polygonReplacement.getValue().isEmpty())
                    list.add(polygonReplacement.getKey());
            return list.cloneSequence();
        }

        @Override
        public String toString()
        {
            String s = "replacements=\n{\n";
            for (Pair<ReadOnlyPolygon, Sequence<Polygon>> replacement : polygonReplacements)
            {
                ReadOnlyPolygon replacedPolygon = replacement.getKey();
                // Example output line: "    P1=>[P2,P3]"; a null key prints as "null".
                s += "    " + (replacedPolygon == null ? "null" : replacedPolygon.getName()) + "=>[";
                for (int i = 0; i < replacement.getValue().size(); ++i)
                {
                    s += replacement.getValue().get(i).getName();
                    if (i < replacement.getValue().size() - 1)
                        s += ",";
                }
                s += "]\n";
            }
            s += "}";
            return s;
        }
    }

    public static final boolean VERBOSE = false;
}
