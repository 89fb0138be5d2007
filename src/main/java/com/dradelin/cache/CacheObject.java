/*
 * Pairs a resource with the time it was made; isValid compares that age with VALID_PERIOD.
 */
package com.dradelin.cache;

/**
 * A resource held in memory by CacheHandler: the bytes read from the cache, or any object a caller
 * stored. It is valid for VALID_PERIOD after it was made; after that CacheHandler reloads it from
 * storage.
 */
public class CacheObject {

	/** period of validity of an object in memory: 10 minutes */
	public static final long VALID_PERIOD = 10 * 60 * 1000L;

	private final Object mResource;
	private final long mCreateTime;

	public CacheObject(byte[] data) {
		// The cast selects the Object constructor, so a byte array is stored the same way as any
		// other resource.
		this((Object) data);
	}

	public CacheObject(Object resource) {
		mResource = resource;
		mCreateTime = System.currentTimeMillis();
	}

	/** the resource held: a byte[] when made from bytes, otherwise the object stored */
	public Object getResource() {
		return mResource;
	}

	public boolean isValid() {
		// Example: an object made at t=0 is valid up to 599999 ms and stale from 600000 ms on.
		return System.currentTimeMillis() - mCreateTime < VALID_PERIOD;
	}
}
