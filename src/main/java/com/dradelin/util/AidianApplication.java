/*
 * Stores the application context in a static field when the process starts and initializes the
 * Facebook SDK with it; getContext returns null until onCreate has run.
 */
package com.dradelin.util;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

/**
 * The game's Application. Gives the application context to code that has no activity at hand.
 */
public class AidianApplication extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		FacebookSdk.sdkInitialize(mContext);
	}

	public static Context getContext() {
		return mContext;
	}
}
