/*
 * Drives the device features of NativeToolKitCtr through Robolectric and reads what they send to
 * Unity from captured System.out. It covers the battery and Wi-Fi receivers across pause and
 * resume, contacts, SMS, gallery insertion, email, dialogs and local notifications. unity()
 * returns the output since its last call and clears it, so each assertion sees only the newest
 * messages. stop() unregisters both receivers and resets the static initedBattery and initedWifi
 * flags, which would otherwise carry into the next test.
 */
package com.garrenia.nativetoolkit;

import static android.content.DialogInterface.*;
import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.net.*;
import android.net.wifi.WifiManager;
import android.os.*;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore.Images.Media;
import com.dradelin.util.*;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceFeaturesTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout = System.out;
	private ActivityController<MainActivity> ctl;
	private Activity act;

	@Before public void start() {
		System.setOut(new PrintStream(out, true));
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		act = MainActivity.getUnityActivity();
	}

	@After public void stop() {
		NativeToolKitCtr.unregistBatteryReceiver();
		NativeToolKitCtr.unregistWifiReceiver();
		NativeToolKitCtr.initedBattery = NativeToolKitCtr.initedWifi = false;
		System.setOut(stdout);
	}

	private String unity() { String s = out.toString(); out.reset(); return s; }

	/**
	 * Counts the application's registered receivers of the given class, so 1 means registered once
	 * and never twice.
	 */
	private int registered(Class<?> c) {
		return (int) shadowOf(act.getApplication()).getRegisteredReceivers().stream().filter(w -> c.isInstance(w.broadcastReceiver)).count();
	}

	@Test public void batteryAndWifiFollowPauseResume() {
		// Level 50 on a scale of 200 gives 50*100/200 = 25 percent. The broadcast is sticky, so
		// initBattery can read it at once.
		act.sendStickyBroadcast(new Intent(ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		NativeToolKitCtr.initBattery();
		assertTrue(unity().contains("{\"Method\":\"OnBatteryChanged\",\"level\":25,\"charging\":true}"));
		// A connected Wi-Fi active network makes WifiReceiver report connected. Only the key of
		// the level is matched, not its value.
		shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		NativeToolKitCtr.initWifi();
		act.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		ShadowLooper.idleMainLooper();
		assertTrue(unity().contains("{\"Method\":\"OnWifiChanged\",\"enabled\":true,\"connected\":true,\"level\":"));
		// Pausing leaves neither receiver registered. After resume and a getBattery call, each one
		// is registered exactly once.
		ctl.pause();
		assertEquals(0, registered(BatteryReceiver.class) + registered(WifiReceiver.class));
		ctl.resume();
		NativeToolKitCtr.getBattery();
		assertEquals("1 1", registered(BatteryReceiver.class) + " " + registered(WifiReceiver.class));
		unity();
		// ACTION_BATTERY_LOW carries no extras, yet 25 and charging come back, the same values as
		// in the sticky intent.
		act.sendBroadcast(new Intent(ACTION_BATTERY_LOW));
		ShadowLooper.idleMainLooper();
		assertTrue(unity().contains("\"level\":25,\"charging\":true}"));
	}

	@Test public void contactsAndSms() {
		// Two cursor runs are made. The empty one gives {}. Of the three rows, only those with a
		// number are kept, keyed by their position in the result, so B is skipped and C becomes
		// "1".
		for (Object[][] rows : new Object[][][] {{}, {{"A", "1"}, {"B", ""}, {"C", "3"}}}) {
			RoboCursor c = new RoboCursor();
			c.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
			c.setResults(rows);
			shadowOf(AidianApplication.getContext().getContentResolver()).setCursor(Phone.CONTENT_URI, c);
			assertEquals(rows.length == 0 ? "{}" : "{\"0\":{\"name\":\"A\",\"number\":\"1\"},\"1\":{\"name\":\"C\",\"number\":\"3\"}}",
					NativeToolKitCtr.getContact());
		}
		// A contacts provider whose query throws SecurityException makes getContact return an
		// empty string, not {}.
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new com.garrenia.nativetoolkit.ucrop.PhotoCropActivityTest.Contacts() {
			@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { throw new SecurityException("no READ_CONTACTS"); }
		});
		assertEquals("", NativeToolKitCtr.getContact());

		NativeToolKitCtr.openPhoneMessage("{\"number\":\"555\",\"content\":\"hi\"}");
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(ACTION_SENDTO + " smsto:555 hi", i.getAction() + " " + i.getDataString() + " " + i.getStringExtra("sms_body"));
		NativeToolKitCtr.openPhoneMessage("{\"number\":\"555\"}");
		i = shadowOf(act).getNextStartedActivity();
		assertEquals("smsto: ", i.getDataString() + " " + i.getStringExtra("sms_body"));
	}

	@Test public void imageIsCopiedIntoGallery() throws Exception {
		File f = new File(act.getExternalFilesDir(null), "p.png");
		Files.write(f.toPath(), new byte[] {1, 2, 3});
		ShadowContentResolver r = shadowOf(AidianApplication.getContext().getContentResolver());
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		// The first insert into images gets id 1, so its output stream is routed into gallery,
		// where the copied bytes land.
		r.registerOutputStream(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 1), gallery);
		// The call returns 1 on success. A missing file returns 0 and inserts nothing, so there is
		// still one insert statement.
		assertEquals(1, NativeToolKitCtr.addImageToGallery(f.getPath()));
		assertEquals("image/png", r.getInsertStatements().get(0).getContentValues().getAsString(Media.MIME_TYPE));
		assertArrayEquals(new byte[] {1, 2, 3}, gallery.toByteArray());
		assertEquals(0, NativeToolKitCtr.addImageToGallery(f.getPath() + ".gone"));
		assertEquals(1, r.getInsertStatements().size());
	}

	@Test public void emailChooser() throws Exception {
		FileProviderCache.clear();
		File f = new File(act.getExternalFilesDir(null), "a.txt");
		f.createNewFile();
		// Comma-separated addresses are split and trimmed into an array, an empty string gives an
		// empty array, and the attachment goes as a content URI.
		NativeToolKitCtr.sendEmail("a@x.com, b@y.com", "", "c@z.com", "S", "Body", f.getPath());
		Bundle x = ((Intent) shadowOf(act).getNextStartedActivity().getParcelableExtra(EXTRA_INTENT)).getExtras();
		assertEquals("[a@x.com, b@y.com][][c@z.com]S Body content://com.dravatia.colorgame.fileprovider/download/a.txt",
				Arrays.toString(x.getStringArray(EXTRA_EMAIL)) + Arrays.toString(x.getStringArray(EXTRA_CC))
				+ Arrays.toString(x.getStringArray(EXTRA_BCC)) + x.getString(EXTRA_SUBJECT) + " " + x.getString(EXTRA_TEXT) + " " + x.get(EXTRA_STREAM));
		// An empty attachment path adds no stream.
		NativeToolKitCtr.sendEmail("a@x.com", "", "", "S", "B", "");
		assertFalse(((Intent) shadowOf(act).getNextStartedActivity().getParcelableExtra(EXTRA_INTENT)).hasExtra(EXTRA_STREAM));
	}

	/**
	 * Checks the newest AlertDialog's button label, clicks it and runs the posted callback. It
	 * then expects the matching OnNativeCallBack JSON, for example Confirm with button negative.
	 */
	private void click(int button, String text, String json) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text, d.getButton(button).getText());
		d.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(unity().contains("OnNativeCallBack {\"Method\":\"On" + json + "\"}"));
	}

	@Test public void dialogButtonsReachUnity() {
		NativeToolKitCtr.showConfirm("T", "M", "Yes", "No");
		click(BUTTON_NEGATIVE, "No", "Confirm\",\"button\":\"negative");
		NativeToolKitCtr.showAlert("T", "M", "OK");
		click(BUTTON_POSITIVE, "OK", "Alert\",\"button\":\"ok");
		NativeToolKitCtr.rateThisApp("T", "M", "Rate", "Later", "No");
		click(BUTTON_POSITIVE, "Rate", "Rate\",\"button\":\"rate");
		// The rate button opens the store page for the app's own package.
		assertEquals("market://details?id=com.dravatia.colorgame", shadowOf(act).getNextStartedActivity().getDataString());
	}

	@Test public void notificationFiresOpensAppClears() throws Exception {
		ShadowAlarmManager am = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager nm = shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE));
		// Id 7 fires in 60 s with an art name that matches no drawable. Ids 1 and 2 fire in 98 and
		// 99 s, so id 7 is the next alarm.
		NativeToolKitCtr.scheduleLocalNotification("n", "Title", 7, 60, "no_such_art", true, "tick", "Msg");
		for (int id = 1; id <= 2; id++) NativeToolKitCtr.scheduleLocalNotification("n", "T", id, 97 + id, "icon", false, "t", "m");
		ShadowAlarmManager.ScheduledAlarm a = am.getNextScheduledAlarm();
		// Up to 2 s of drift is allowed between scheduling and this check.
		assertEquals(System.currentTimeMillis() + 60000, a.triggerAtTime, 2000);
		// Sending the alarm's PendingIntent and idling the looper shows the notification under id
		// 7.
		a.operation.send();
		ShadowLooper.idleMainLooper();
		Notification n = nm.getNotification(7);
		assertEquals("Title Msg", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
		// The unknown art name falls back to the drawable named icon.
		assertEquals(Util.getId(act, "drawable", "icon"), n.getSmallIcon().getResId());
		NativeToolKitCtr.clearLocalNotification(1);
		// After id 1 is cleared, the first remaining alarm is the one with request code 2.
		assertEquals(2, shadowOf(am.getScheduledAlarms().get(0).operation).getRequestCode());
		NativeToolKitCtr.clearAllLocalNotifications();
		// clearAllLocalNotifications removes every alarm and every shown notification.
		assertEquals(0, am.getScheduledAlarms().size() + nm.size());
		// Starting MainActivity with the notification's saved content intent makes
		// wasLaunchedFromNotification true.
		Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		assertTrue(NativeToolKitCtr.wasLaunchedFromNotification());
	}
}
