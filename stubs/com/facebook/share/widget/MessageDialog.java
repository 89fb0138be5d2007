/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in): sends through Messenger.
 */
package com.facebook.share.widget;

import android.app.Activity;

public class MessageDialog extends FacebookDialogBase {
	public static final int REQUEST_CODE = 0xFB02;

	public MessageDialog(Activity activity) {
		super(activity, REQUEST_CODE);
	}
}
