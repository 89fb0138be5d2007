/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in): what ShareDialog and MessageDialog share. show(content) starts the stand-in share screen
 * (FacebookActivity) for result under the dialog's request code, the content in its extras; the result
 * comes back through the activity's onActivityResult to the CallbackManager the callback was registered with.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public abstract class FacebookDialogBase {
	private final Activity activity;
	private final int requestCode;

	FacebookDialogBase(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	/** The stand-in screen shows every kind of ShareContent. */
	public static boolean canShow(Class<? extends ShareContent> contentType) {
		// True for every content type here; the real dialogs check what the installed Facebook app
		// or the web dialog supports.
		return ShareContent.class.isAssignableFrom(contentType);
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		((CallbackManager.Impl) callbackManager).registerCallback(requestCode, callback);
	}

	public void show(ShareContent content) {
		Intent intent = new Intent(activity, FacebookActivity.class);
		intent.putExtras(content.asBundle());
		activity.startActivityForResult(intent, requestCode);
	}
}
