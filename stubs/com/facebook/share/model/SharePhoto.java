/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in): one picture to share.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
	private final Bitmap bitmap;

	private SharePhoto(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() { return bitmap; }

	public static class Builder {
		private Bitmap bitmap;

		public Builder setBitmap(Bitmap b) { bitmap = b; return this; }

		public SharePhoto build() {
			return new SharePhoto(bitmap);
		}
	}
}
