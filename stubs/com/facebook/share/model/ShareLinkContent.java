/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in): a link with its quote, title, description and image.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * Keeps the link, quote, title, description and image exactly as set on the Builder, unchecked;
 * asBundle() copies only the non-null ones into a Bundle keyed by field name for the share screen.
 */
public final class ShareLinkContent extends ShareContent {
	private final Uri contentUrl;
	private final String quote;
	private final String contentTitle;
	private final String contentDescription;
	private final Uri imageUrl;

	private ShareLinkContent(Builder b) {
		contentUrl = b.contentUrl;
		quote = b.quote;
		contentTitle = b.contentTitle;
		contentDescription = b.contentDescription;
		imageUrl = b.imageUrl;
	}

	public Uri getContentUrl() { return contentUrl; }
	public String getQuote() { return quote; }
	public String getContentTitle() { return contentTitle; }
	public String getContentDescription() { return contentDescription; }
	public Uri getImageUrl() { return imageUrl; }

	@Override
	public Bundle asBundle() {
		Bundle b = new Bundle();
		if (contentUrl != null) b.putParcelable("contentUrl", contentUrl);
		if (quote != null) b.putString("quote", quote);
		if (contentTitle != null) b.putString("contentTitle", contentTitle);
		if (contentDescription != null) b.putString("contentDescription", contentDescription);
		if (imageUrl != null) b.putParcelable("imageUrl", imageUrl);
		return b;
	}

	public static class Builder {
		private Uri contentUrl;
		private String quote;
		private String contentTitle;
		private String contentDescription;
		private Uri imageUrl;

		public Builder setContentUrl(Uri url) { contentUrl = url; return this; }
		public Builder setQuote(String q) { quote = q; return this; }
		public Builder setContentTitle(String title) { contentTitle = title; return this; }
		public Builder setContentDescription(String description) { contentDescription = description; return this; }
		public Builder setImageUrl(Uri url) { imageUrl = url; return this; }

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
