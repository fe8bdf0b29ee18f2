/*
 * Stand-in for the Facebook Android SDK (sign-in, app-event and share services are not rebuilt here;
 * the real SDK comes as AARs that need Android support libraries and resource merging). Only the
 * members that the SDK calls, doing the plain work that a run can observe.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

/** Logs, under the tag ShareDialog, the link that the real dialog would let the user share. */
public class ShareDialog {

	public static final String TAG = "ShareDialog";

	public static void show(Activity activity, ShareLinkContent content) {
		String hashtag = content.getShareHashtag() != null ? content.getShareHashtag().getHashtag() : null;
		Log.i(TAG, "share " + content.getContentUrl() + " quote=" + content.getQuote() + " hashtag=" + hashtag);
	}
}
