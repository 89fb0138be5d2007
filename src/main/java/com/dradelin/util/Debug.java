/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null"
 * instead of failing.
 */
package com.dradelin.util;

import android.util.Log;

/**
 * Logs under the tag "Unity", the tag the Unity side reads.
 */
public class Debug {
	private static final String TAG = "Unity";

	public static void Log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void Warning(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void Error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
