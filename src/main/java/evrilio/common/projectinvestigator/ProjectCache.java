/*
 * Keeps lookups keyed by a file's absolute path: a last-modified time and a thumbnail image. Both
 * live in static maps shared by the whole program, and nothing is ever removed.
 */
package evrilio.common.projectinvestigator;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

public class ProjectCache {

    private static final Map<String, Long> LAST_MODIFIED_MAP = new HashMap<>();
    private static final Map<String, Image> THUMBNAIL_MAP = new HashMap<>();


    private ProjectCache() {
    }


    public static boolean containsLastModifiedFor(String absolutePath) {
        return LAST_MODIFIED_MAP.containsKey(absolutePath);
    }


    /**
     * Call containsLastModifiedFor first: for an absent path the map returns null, and unboxing
     * null to long throws NullPointerException.
     */
    public static long getLastModifiedFor(String absolutePath) {
        return LAST_MODIFIED_MAP.get(absolutePath);
    }


    public static void putLastModifiedFor(String absolutePath, long lastModified) {
        LAST_MODIFIED_MAP.put(absolutePath, lastModified);
    }


    public static boolean containsThumbnailFor(String absolutePath) {
        return THUMBNAIL_MAP.containsKey(absolutePath);
    }


    public static Image getThumbnailFor(String absolutePath) {
        return THUMBNAIL_MAP.get(absolutePath);
    }


    public static void putThumbnailFor(String absolutePath, Image thumbnail) {
        THUMBNAIL_MAP.put(absolutePath, thumbnail);
    }
}
