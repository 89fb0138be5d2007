/*
 * Before each test, the static mInstance and locationListener of LocationUtils are reset so no
 * request carries over. System.out, where Unity messages are printed, is captured, and the GPS
 * provider is enabled on the shadow LocationManager. Each test then calls
 * NativeToolKitCtr.getSysLocation and matches stateCode, reason and the fix fields in the captured
 * JSON. restore() calls removeTimer so no time-out is left over from the test.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** getSysLocation and its answers 405, -1, a fix, and a fix that comes later. */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {
	private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	private final PrintStream out = System.out;
	private MainActivity activity;
	private ShadowLocationManager location;

	@Before
	public void start() throws Exception {
		// mInstance is private, so reflection is used to clear it.
		Field instance = LocationUtils.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		LocationUtils.locationListener = null;
		System.setOut(new PrintStream(unity, true));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		location = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void restore() {
		LocationUtils.removeTimer();
		System.setOut(out);
	}

	private static Location fix(String provider) {
		Location fix = new Location(provider);
		// The values are fixed so the JSON can be matched exactly: latitude 48.85, longitude 2.35,
		// and precision 5 from the 5f accuracy printed as a whole number.
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		fix.setAccuracy(5f);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	@Test
	public void askedForThePermissionThenSendsTheLastFix() {
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER));
		assertTrue(NativeToolKitCtr.isGpsEnable());
		NativeToolKitCtr.getSysLocation();
		// Without the permission, the first call only requests it under code 10000 and sends
		// nothing.
		assertEquals(10000, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertFalse(unity.toString().contains("OnGetLocation"));

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Granting the permission and replaying the result resumes the request, and the last known
		// GPS fix is sent with stateCode "0".
		activity.onRequestPermissionsResult(10000, LocationUtils.MULTI_PERMISSIONS,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertTrue(unity.toString(), unity.toString().contains("\"Method\":\"OnGetLocation\",\"stateCode\":\"0\","
				+ "\"latitude\":48.85,\"longitude\":2.35,\"precision\":5,\"source\":\"gps\""));
	}

	/**
	 * This shadow's getFromLocation always throws, as it would with no network.
	 */
	@Implements(Geocoder.class)
	public static class OfflineGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
			throw new IOException("offline");
		}
	}

	@Test
	@Config(shadows = OfflineGeocoder.class)
	public void offlineTheFixIsSentWithoutCountry() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER));
		NativeToolKitCtr.getSysLocation();
		// Reverse geocoding fails, yet the fix still goes out, and the JSON ends right after
		// source with no further fields.
		assertTrue(unity.toString(), unity.toString().contains("\"source\":\"gps\"}"));
	}

	@Test
	public void gpsOffAnswers405() {
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(NativeToolKitCtr.isGpsEnable());
		NativeToolKitCtr.getSysLocation();
		// With GPS off, the answer is stateCode -1 with reason 405, and no permission step takes
		// place.
		assertTrue(unity.toString().contains("\"stateCode\":-1,\"reason\":\"405\""));
	}

	@Test
	public void deniedForGoodAnswersMinusOneWithoutAskingAgain() {
		NativeToolKitCtr.getSysLocation();
		// Empty arrays, as when the request is interrupted, do not record the permission as
		// refused.
		activity.onRequestPermissionsResult(10000, new String[0], new int[0]); // interrupted: no answer
		assertFalse(activity.getSharedPreferences("PermissionNotAskRecord", Context.MODE_PRIVATE).getBoolean("Location", false));
		// When both permissions are denied, the reason is -1 and the Location flag in
		// PermissionNotAskRecord becomes true.
		activity.onRequestPermissionsResult(10000, LocationUtils.MULTI_PERMISSIONS,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertTrue(unity.toString().contains("\"reason\":\"-1\""));
		assertTrue(activity.getSharedPreferences("PermissionNotAskRecord", Context.MODE_PRIVATE).getBoolean("Location", false));

		unity.reset();
		// With that flag set, the next call answers -1 straight away without a new request, so the
		// last requested permission stays the same object.
		Object asked = shadowOf(activity).getLastRequestedPermission();
		NativeToolKitCtr.getSysLocation();
		assertSame(asked, shadowOf(activity).getLastRequestedPermission());
		assertTrue(unity.toString().contains("\"reason\":\"-1\""));
	}

	@Test
	public void withoutAFixTheListenerWaitsForOne() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		NativeToolKitCtr.getSysLocation();
		assertFalse(unity.toString().contains("OnGetLocation"));
		// With no last known fix, one update listener is registered and nothing is sent yet.
		assertEquals(1, location.getLocationUpdateListeners().size());

		// The delivered fix is sent, after which no update listener is left and
		// LocationUtils.timer is null.
		location.simulateLocation(fix(LocationManager.GPS_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unity.toString(), unity.toString().contains("\"latitude\":48.85"));
		assertTrue(location.getLocationUpdateListeners().isEmpty());
		assertNull(LocationUtils.timer);
	}
}
