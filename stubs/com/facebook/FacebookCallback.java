/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in): the callback a dialog's result is handed to.
 */
package com.facebook;

public interface FacebookCallback<T> {
	void onSuccess(T result);

	void onCancel();

	void onError(FacebookException error);
}
