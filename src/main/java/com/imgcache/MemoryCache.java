package com.imgcache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps loaded images in memory, by file name, for the life of the process.
 */
public class MemoryCache {
	/**
	 * Entries are never evicted, so the map grows with every new name for the life of the process.
	 * Putting an existing name replaces its image.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/** The image kept under this name, or null when there is none. */
	public static synchronized Bitmap get(String id) {
		return cache.get(id);
	}

	public static synchronized void put(String id, Bitmap bitmap) {
		cache.put(id, bitmap);
	}

}
