/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in). Keeps the callback each dialog registered under its request code and hands that
 * dialog's activity result to it: an "error" extra -> onError, RESULT_OK -> onSuccess, else onCancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
	/** Returns false when no callback is registered for requestCode. */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new Impl();
		}
	}

	class Impl implements CallbackManager {
		private final Map<Integer, FacebookCallback<Sharer.Result>> callbacks = new HashMap<>();

		public void registerCallback(int requestCode, FacebookCallback<Sharer.Result> callback) {
			callbacks.put(requestCode, callback);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			FacebookCallback<Sharer.Result> callback = callbacks.get(requestCode);
			if (callback == null) {
				return false;
			}
			// The outcome comes only from an "error" extra and the result code; the real SDK
			// decodes the result fields its share dialogs return.
			String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
			if (error != null) {
				callback.onError(new FacebookException(error));
			} else if (resultCode == Activity.RESULT_OK) {
				callback.onSuccess(new Sharer.Result());
			} else {
				callback.onCancel();
			}
			return true;
		}
	}
}
