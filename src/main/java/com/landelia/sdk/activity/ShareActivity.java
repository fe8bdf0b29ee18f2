/*
 * Shares a link through the Facebook share dialog. The screen takes the link, quote and hashtag
 * from intent extras keyed by Platform.SHAREURL, SHAREQUOTE and SHAREHASHTAG, builds a
 * ShareLinkContent and shows ShareDialog. It finishes in the same onCreate.
 */
package com.landelia.sdk.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.landelia.sdk.platform.Platform;

/**
 * Facebook分享：以Facebook分享對話框分享 SHAREURL 的連結後關閉
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra(Platform.SHAREURL);
		String quote = getIntent().getStringExtra(Platform.SHAREQUOTE);
		String hashtag = getIntent().getStringExtra(Platform.SHAREHASHTAG);
		// A missing URL extra gives a null content URL, and a missing quote is passed on as null.
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
				.setContentUrl(url != null ? Uri.parse(url) : null)
				.setQuote(quote);
		// The hashtag is set only when the extra exists. FacebookTest expects "hashtag=null" when
		// only a link was given.
		if (hashtag != null) {
			builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashtag).build());
		}
		ShareDialog.show(this, builder.build());
		// The screen finishes right after the dialog is shown. FacebookTest checks isFinishing()
		// straight after the screen opens.
		finish();
	}
}
