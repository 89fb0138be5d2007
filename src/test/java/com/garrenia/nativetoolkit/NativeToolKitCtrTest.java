/*
 * Checks NativeToolKitCtr's static device calls inside a MainActivity built by Robolectric. Each
 * test gets a fresh activity and a fresh capture of System.out. Calls that return a value are
 * asserted directly. Calls that answer by message are checked by searching the captured text for
 * the UnitySendMessage line they print. Device facts are first planted through Robolectric shadows
 * (AppOpsManager, TelephonyManager, Settings.Secure), and then the call under test reads them
 * back.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dradelin.util.AidianApplication;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The start, and the calls that answer from the device: ids, locale, notifications, settings, system facts. */
@RunWith(RobolectricTestRunner.class)
public class NativeToolKitCtrTest {
	/**
	 * Receives everything printed during one test; the message assertions search its whole text,
	 * so a message from any earlier call in the same test also matches.
	 */
	private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	/**
	 * The console as it was before start swapped it, kept so restore can put it back for the test
	 * classes that run afterwards.
	 */
	private final PrintStream out = System.out;
	private MainActivity activity;

	@Before
	public void start() {
		System.setOut(new PrintStream(unity, true));
		// setup() takes the activity through create, start and resume; the settings test below
		// expects the screens to be started from this very activity.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void restore() {
		System.setOut(out);
	}

	@Test
	public void startsAsTheGameActivityAndMessagesReachUnity() {
		assertSame(activity, MainActivity.getUnityActivity());
		assertSame(RuntimeEnvironment.getApplication(), AidianApplication.getContext());
		// Answers nothing directly: the notification state comes back as an OnNotifyPushCallBack
		// message, with res 0 when notifications are allowed, as they are by default here.
		NativeToolKitCtr.getAndroidSettingState();
		assertTrue(unity.toString(), unity.toString().contains(
				"UnitySendMessage NativeToolkit.OnNativeCallBack {\"Method\":\"OnNotifyPushCallBack\",\"res\":0}"));
	}

	@Test
	public void notificationsRefusedAnswerMinusOne() {
		// Setting the POST_NOTIFICATION op to ignored for this app's uid and package is enough to
		// turn the answer from 0 into -1.
		AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, activity.getApplicationInfo().uid,
				activity.getPackageName(), AppOpsManager.MODE_IGNORED);
		NativeToolKitCtr.getAndroidSettingState();
		assertTrue(unity.toString(), unity.toString().contains("\"res\":-1"));
	}

	@Test
	public void deviceIdsAreReadOnlyWithThePermission() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The ids and the Android ID are all set before the permission flag, so the first two
		// asserts show that the empty answers come from the missing permission and not from
		// missing values.
		shadowOf(tm).setDeviceId("35209900176148");
		shadowOf(tm).setImei("35209900176149");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf(tm).setReadPhoneStatePermission(false);
		assertEquals("", NativeToolKitCtr.getDeviceID());
		assertEquals("", NativeToolKitCtr.getIMEICode());

		// Once the shadow reports READ_PHONE_STATE as granted, the same calls return exactly the
		// values set above.
		shadowOf(tm).setReadPhoneStatePermission(true);
		assertEquals("35209900176148", NativeToolKitCtr.getDeviceID());
		assertEquals("35209900176149", NativeToolKitCtr.getIMEICode());
		assertEquals("9774d56d682e549c", NativeToolKitCtr.getAndroidID());
	}

	@Test
	public void localeTakesTheSimCountryOnlyWhenItHasTwoLetters() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A two-letter SIM country is returned as it is, so "fr" gives "fr".
		shadowOf(tm).setSimCountryIso("fr");
		assertEquals("fr", NativeToolKitCtr.getLocale());
		// With an empty SIM country the answer falls back to the country of the default Locale.
		shadowOf(tm).setSimCountryIso("");
		assertEquals(java.util.Locale.getDefault().getCountry(), NativeToolKitCtr.getLocale());
		// Assumes the runner's default locale is English.
		assertEquals("en", NativeToolKitCtr.getLanuageCode());
	}

	@Test
	public void settingsScreensOpen() {
		ShadowActivity shadow = shadowOf(activity);
		// The general settings screen is started with a plain startActivity, so it is read from
		// the started-activity queue; the next two use startActivityForResult, GPS with request
		// code 0 and app details with 10002 and a package: URI.
		NativeToolKitCtr.goToSetting();
		assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
		NativeToolKitCtr.openGPS();
		ShadowActivity.IntentForResult gps = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.intent.getAction());
		assertEquals(0, gps.requestCode);
		NativeToolKitCtr.openAppDetailsSetting();
		ShadowActivity.IntentForResult details = shadow.getNextStartedActivityForResult();
		assertEquals("package:com.dravatia.colorgame", details.intent.getDataString());
		assertEquals(10002, details.requestCode);
	}

	@Test
	public void systemFacts() {
		// These match the Android release and API level the runner emulates, since Android 15 is
		// API 35.
		assertEquals("15", NativeToolKitCtr.getVersionID());
		assertEquals(35, NativeToolKitCtr.getAPILevel());
		// Free space depends on the machine running the test, so only the -1 answer is ruled out.
		assertNotEquals(-1L, NativeToolKitCtr.GetFreeDiskSpace());
	}
}
