/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in): the video of one share.
 */
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareVideoContent extends ShareContent {
	private final ShareVideo video;

	private ShareVideoContent(ShareVideo video) {
		this.video = video;
	}

	public ShareVideo getVideo() { return video; }

	@Override
	public Bundle asBundle() {
		Bundle b = new Bundle();
		if (video != null && video.getLocalUrl() != null) b.putParcelable("video", video.getLocalUrl());
		return b;
	}

	public static class Builder {
		private ShareVideo video;

		public Builder setVideo(ShareVideo v) { video = v; return this; }

		public ShareVideoContent build() {
			return new ShareVideoContent(video);
		}
	}
}
