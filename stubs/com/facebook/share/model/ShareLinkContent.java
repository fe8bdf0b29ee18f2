/*
 * Stand-in for the Facebook Android SDK (sign-in, app-event and share services are not rebuilt here;
 * the real SDK comes as AARs that need Android support libraries and resource merging). Only the
 * members that the SDK calls, doing the plain work that a run can observe.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

	private final Uri contentUrl;
	private final String quote;
	private final ShareHashtag shareHashtag;

	private ShareLinkContent(Builder builder) {
		this.contentUrl = builder.contentUrl;
		this.quote = builder.quote;
		this.shareHashtag = builder.shareHashtag;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public String getQuote() {
		return quote;
	}

	public ShareHashtag getShareHashtag() {
		return shareHashtag;
	}

	public static class Builder {
		private Uri contentUrl;
		private String quote;
		private ShareHashtag shareHashtag;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setQuote(String quote) {
			this.quote = quote;
			return this;
		}

		public Builder setShareHashtag(ShareHashtag shareHashtag) {
			this.shareHashtag = shareHashtag;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
