/*
 * Small static helpers for resource lookup, device identifiers and cache keys; the identifier
 * getters return an empty string instead of throwing.
 */
package com.dradelin.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public class Util {

	/**
	 * Finds a resource of this app by its type and name, e.g. ("string", "phoneGallery"); 0 if
	 * there is none.
	 */
	public static int getId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * The telephony device id; "" when the system refuses it or the device has none.
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Throws SecurityException without the phone-state permission; the catch turns that
			// into "".
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			Debug.Warning("getDeviceId: " + e);
			return "";
		}
	}

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Needs the phone-state permission as well; a refusal becomes "".
			String imei = tm.getImei();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			Debug.Warning("getIMEI: " + e);
			return "";
		}
	}

	public static String getAndroidID(Context context) {
		// Null becomes "", so callers always get a string.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * A URL as a cache key that is also a safe file name: the hex MD5 of the URL.
	 */
	public static String cleanURLForCache(String url) {
		try {
			StringBuilder key = new StringBuilder();
			// UTF-8 bytes make the hash the same on every device; the key is always 32 lowercase
			// hex characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				// Each byte gives two digits with its leading zero kept: 0x0a prints as 0a, and
				// the signed byte -1 prints as ff.
				key.append(String.format("%02x", b));
			}
			return key.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
