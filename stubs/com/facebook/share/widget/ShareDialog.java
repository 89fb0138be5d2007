/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in): shares to the user's Facebook feed.
 */
package com.facebook.share.widget;

import android.app.Activity;

public class ShareDialog extends FacebookDialogBase {
	public static final int REQUEST_CODE = 0xFB01;

	public ShareDialog(Activity activity) {
		super(activity, REQUEST_CODE);
	}
}
