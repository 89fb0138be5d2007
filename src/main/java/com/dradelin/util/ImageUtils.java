/*
 * Shrinks a bitmap to fit a bounding box by one uniform scale factor, then writes it to disk as
 * JPEG at quality 90.
 */
package com.dradelin.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Scales the picture down, keeping its aspect, until it fits within maxWidth by maxHeight (a
	 * smaller picture keeps its size), writes it as JPEG to path and returns that file.
	 */
	public static File compressImage(Bitmap bitmap, String path, int maxWidth, int maxHeight) throws IOException {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Example: 4000x3000 into 1024x1024 gives scale 0.256, so 1024x768; the outer min with 1
		// stops smaller pictures from being enlarged.
		float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
		Bitmap scaled = bitmap;
		if (scale < 1f) {
			scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), true);
		}
		File file = new File(path);
		// Overwrites any file at path; an IOException from opening or writing it goes to the
		// caller.
		FileOutputStream out = new FileOutputStream(file);
		try {
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}
}
