/*
 * A process-wide singleton that compares the free space of internal and external storage; a StatFs
 * failure counts as zero free bytes.
 */
package com.dradelin.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Facts about the device's storage that decide where the cache keeps its files.
 */
public class GlobalSetting {

	private static GlobalSetting _instance;

	private GlobalSetting() {
	}

	/**
	 * synchronized, so concurrent first calls make only one instance.
	 */
	public static synchronized GlobalSetting getInstance() {
		if (_instance == null) {
			_instance = new GlobalSetting();
		}
		return _instance;
	}

	/** true when the external storage (SD card) is mounted for reading and writing */
	public boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * true when the phone's own storage (the data partition) has more free space than the external
	 * storage; an external storage that is not mounted has none.
	 */
	public boolean isSystemMemoryVast() {
		long internal = freeBytes(Environment.getDataDirectory().getPath());
		long external = isSDCardAvailable() ? freeBytes(Environment.getExternalStorageDirectory().getPath()) : 0;
		// Example: 2 GB free inside and 5 GB on a mounted card give false; with no card the result
		// is true whenever any internal space is free.
		return internal > external;
	}

	private long freeBytes(String path) {
		try {
			return new StatFs(path).getAvailableBytes();
		} catch (Exception e) {
			Debug.Warning("StatFs " + path + ": " + e);
			// Zero makes a storage that cannot be queried look full.
			return 0;
		}
	}
}
