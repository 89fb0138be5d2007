/*
 * A test helper that empties the private static sCache map of FileProvider by reflection. Tests
 * call clear() in setUp before anything builds a URI with getUriForFile.
 */
package com.garrenia.nativetoolkit;

import androidx.core.content.FileProvider;
import java.lang.reflect.Field;
import java.util.Map;

/** FileProvider keeps the folders of the test that used it first; each test has folders of its own. */
public final class FileProviderCache {
	private FileProviderCache() {}

	/** Forgets them, so that getUriForFile reads the running test's folders. */
	public static void clear() throws ReflectiveOperationException {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}
}
