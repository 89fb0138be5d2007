/*
 * Stand-in for the Facebook SDK (not served here; sharing needs the maker's registered Facebook app and
 * Facebook sign-in). It only remembers that the application initialised it.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static volatile Context applicationContext;

	public static void sdkInitialize(Context context) {
		// Only the context is kept; the real SDK also loads the app's manifest settings.
		applicationContext = context.getApplicationContext();
	}

	public static boolean isInitialized() {
		return applicationContext != null;
	}
}
