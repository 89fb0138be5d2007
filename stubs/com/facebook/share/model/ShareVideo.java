/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in): one video file to share.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {
	private final Uri localUrl;

	private ShareVideo(Uri localUrl) {
		this.localUrl = localUrl;
	}

	public Uri getLocalUrl() { return localUrl; }

	public static class Builder {
		private Uri localUrl;

		public Builder setLocalUrl(Uri url) { localUrl = url; return this; }

		public ShareVideo build() {
			return new ShareVideo(localUrl);
		}
	}
}
