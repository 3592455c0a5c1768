/*
 * Process-wide store of last-modified times and thumbnails keyed by absolute path. Every read and
 * write goes through one shared lock, so different threads can fill and query it. The class cannot
 * be instantiated.
 */
package evrilio.talren.gui.projectinvestigator;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

public class ProjectCache
{
	private static final Map<String, Long> LAST_MODIFIED_MAP = new HashMap<String, Long>();
	private static final Map<String, Image> THUMBNAIL_MAP = new HashMap<String, Image>();
	private static final Object LOCK_OBJECT = new Object();

	private ProjectCache()
	{
	}

	public static boolean containsLastModifiedFor(String absolutePath)
	{
		// Checking and getting are separate locked calls, so an entry can change between a
		// contains call and the matching get.
		synchronized (LOCK_OBJECT)
		{
			return LAST_MODIFIED_MAP.containsKey(absolutePath);
		}
	}

	public static long getLastModifiedFor(String absolutePath)
	{
		synchronized (LOCK_OBJECT)
		{
			// Unboxing throws NullPointerException for a path with no entry, so
			// containsLastModifiedFor has to be checked first.
			return LAST_MODIFIED_MAP.get(absolutePath).longValue();
		}
	}

	public static void putLastModifiedFor(String absolutePath, long lastModified)
	{
		synchronized (LOCK_OBJECT)
		{
			LAST_MODIFIED_MAP.put(absolutePath, lastModified);
		}
	}

	public static boolean containsThumbnailFor(String absolutePath)
	{
		synchronized (LOCK_OBJECT)
		{
			return THUMBNAIL_MAP.containsKey(absolutePath);
		}
	}

	public static Image getThumbnailFor(String absolutePath)
	{
		synchronized (LOCK_OBJECT)
		{
			// Null is returned both for a missing path and for a stored null thumbnail.
			return THUMBNAIL_MAP.get(absolutePath);
		}
	}

	public static void putThumbnailFor(String absolutePath, Image thumbnail)
	{
		synchronized (LOCK_OBJECT)
		{
			THUMBNAIL_MAP.put(absolutePath, thumbnail);
		}
	}
}
