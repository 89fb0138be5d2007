/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in): the pictures of one share.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(List<SharePhoto> photos) {
		this.photos = Collections.unmodifiableList(new ArrayList<>(photos));
	}

	public List<SharePhoto> getPhotos() { return photos; }

	@Override
	public Bundle asBundle() {
		ArrayList<Bitmap> bitmaps = new ArrayList<>();
		for (SharePhoto photo : photos) {
			bitmaps.add(photo.getBitmap());
		}
		Bundle b = new Bundle();
		b.putParcelableArrayList("photos", bitmaps);
		return b;
	}

	public static class Builder {
		private final List<SharePhoto> photos = new ArrayList<>();

		public Builder addPhoto(SharePhoto photo) { photos.add(photo); return this; }

		public SharePhotoContent build() {
			return new SharePhotoContent(photos);
		}
	}
}
