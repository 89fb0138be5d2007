/*
 * Converts a Bitmap to JPEG bytes in memory; a quality outside 0-100 makes compress throw.
 */
package com.dradelin.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap conversions.
 */
public class BitmapUtil {

	/** the bitmap compressed as JPEG at the given quality (0-100) */
	public static byte[] bitmap2Bytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
