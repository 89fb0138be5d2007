/*
 * Runs the app end to end from a text script, so the printed output reads as a transcript of one
 * session. run plants the device state and builds MainActivity. For each script line it then
 * splits the line into words, resolves the class and public method with find, turns the words into
 * arguments with convert, invokes the method and drains the main looper. After every call,
 * runStarted empties Robolectric's queues of started activities and services. It prints each
 * intent through describe and launches or answers it, until nothing new is queued. Those queues on
 * the shadow application are the state a call shares with runStarted, so that step must follow
 * every call.
 */
package com.garrenia.nativetoolkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowApplication;

/**
 * The example: plays Unity's part (not a test). Starts MainActivity, then for each line of the file
 * given by -Dcalls, such as "com.dradelin.social.Share.ShareText 'hello there'", calls the named
 * method as Unity does (static, or on the activity's SdkBase) and prints its return value; the
 * UnityPlayer stand-in prints each message. Activities and services that a call starts are printed,
 * and those of this app are run, as the system would. "wait MS" lets background work finish;
 * "$files" stands for the app's external files folder.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	/**
	 * Sticky broadcasts are kept by the system, so a receiver the app registers later still gets
	 * the battery and Wi-Fi state at once.
	 */
	@Test
	public void run() throws Exception {
		// the device's state, as a phone would have it: battery at 80 % and charging
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		// and Wi-Fi switched on
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		// and one contact in the address book
		RoboCursor contacts = new RoboCursor();
		contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
		contacts.setResults(new Object[][] {{"Ann", "555-0107"}});
		// A query of Phone.CONTENT_URI through the app's content resolver gets this cursor, which
		// holds the single row Ann, 555-0107.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
		// Built only after the device state is in place, so whatever its setup reads already sees
		// that state.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This path replaces "$files" in every line, so scripts can name files without knowing the
		// folder's location on the test machine.
		String files = activity.getExternalFilesDir(null).getPath();
		// Without -Dcalls the script is read from example/calls.txt, relative to the working
		// directory.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
			line = line.replace("$files", files);
			List<String> words = new ArrayList<>();
			// A quoted run becomes one word without its quotes, and everything else splits on
			// whitespace: "Share.ShareText 'hello there'" gives the two words Share.ShareText and
			// hello there. A quote cannot appear inside a quoted word.
			Matcher m = Pattern.compile("'([^']*)'|(\\S+)").matcher(line);
			while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
			// Blank lines, and lines whose first word starts with #, are skipped without being
			// echoed.
			if (words.isEmpty() || words.get(0).startsWith("#")) continue;
			System.out.println("> " + line);
			if (words.get(0).equals("wait")) {
				// wait must be followed by a millisecond count; sleeping the test thread lets
				// background threads progress, while main-thread work waits for the idle below.
				Thread.sleep(Long.parseLong(words.get(1)));
			} else {
				String name = words.get(0);
				// The class is everything before the last dot and the method name everything after
				// it, so com.dradelin.social.Share.ShareText names method ShareText of
				// com.dradelin.social.Share; a class that cannot be found ends the whole run.
				Class<?> cls = Class.forName(name.substring(0, name.lastIndexOf('.')));
				// The argument count is the number of words after the name, and it is the only
				// thing that tells overloads apart.
				Method method = find(cls, name.substring(name.lastIndexOf('.') + 1), words.size() - 1);
				Object[] args = new Object[words.size() - 1];
				for (int i = 0; i < args.length; i++) args[i] = convert(words.get(i + 1), method.getParameterTypes()[i]);
				// an instance method: on the activity's SdkBase, or on the class's getInstance()
				Object target = Modifier.isStatic(method.getModifiers()) ? null
						: cls.isInstance(activity.sdk) ? activity.sdk : cls.getMethod("getInstance").invoke(null);
				// Only exceptions thrown inside the called method are caught and printed as
				// "threw", so the script carries on; a mismatched argument type or a missing
				// getInstance still ends the run.
				try {
					Object result = method.invoke(target, args);
					if (method.getReturnType() != void.class) {
						// A byte[] result is printed as text in the platform charset, so a method
						// that returns bytes reads like one that returns a String.
						System.out.println("returned " + (result instanceof byte[] ? new String((byte[]) result) : result));
					}
				} catch (InvocationTargetException e) {
					System.out.println("threw " + e.getCause());
				}
			}
			// Runs the work the call posted to the main thread, such as runOnUiThread blocks,
			// before looking for what it started.
			shadowOf(Looper.getMainLooper()).idle();
			runStarted(activity);
		}
	}

	/**
	 * Searches only public methods, inherited ones included, and returns the first with that name
	 * and parameter count; getMethods has no fixed order, so two overloads with the same count are
	 * not told apart reliably.
	 */
	private static Method find(Class<?> cls, String name, int count) {
		for (Method method : cls.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == count) return method;
		}
		throw new IllegalArgumentException("no method " + name + " with " + count + " arguments");
	}

	/**
	 * Handles int, long, boolean and byte[]; every other type gets the word as a String, so a
	 * parameter of another type, such as float, fails in invoke.
	 */
	private static Object convert(String word, Class<?> type) {
		if (type == int.class) return Integer.parseInt(word);
		if (type == long.class) return Long.parseLong(word);
		// Anything other than "true", in any letter case, gives false.
		if (type == boolean.class) return Boolean.parseBoolean(word);
		if (type == byte[].class) return word.getBytes();
		return word;
	}

	/** Prints what was started; runs this app's own activities and services; the user grants permissions. */
	private static void runStarted(MainActivity activity) throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		// Activities are drained before services, and the loop goes on until both queues are
		// empty, so whatever a launched activity or service starts in turn is handled in the same
		// pass.
		while ((intent = app.getNextStartedActivity()) != null || (intent = app.getNextStartedService()) != null) {
			System.out.println("started " + describe(intent));
			// An implicit intent has no component and is only printed; a named class that is not
			// on the classpath makes Class.forName throw and ends the run.
			Class<?> cls = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
			// Plays the user tapping Allow: every requested permission is granted, then the result
			// goes to the activity under the code of its last requestPermissions call, with each
			// result 0, which is PERMISSION_GRANTED.
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
				String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
				app.grantPermissions(names);
				System.out.println("granted " + String.join(",", names));
				shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
						shadowOf(activity).getLastRequestedPermission().requestCode, Activity.RESULT_OK,
						new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
								.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
			} else if (cls != null && Activity.class.isAssignableFrom(cls)) {
				// setup() takes the activity through create, start and resume, with the started
				// intent as its getIntent().
				Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
			} else if (cls != null && Service.class.isAssignableFrom(cls)) {
				// Creates the service and delivers one onStartCommand, with flags 0 and start id
				// 1.
				Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
			}
			// Lets main-thread work posted by the launched component run before the queues are
			// checked again.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Builds one line: the action (printed as "null" when absent), then the component class, data,
	 * MIME type and every extra as key=value. A nested Intent extra, such as the one a chooser
	 * carries, is described recursively inside brackets, e.g. "android.intent.action.CHOOSER
	 * android.intent.extra.INTENT=[android.intent.action.SEND type=text/plain ...]". Object arrays
	 * print their elements, while primitive arrays print only their identity.
	 */
	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getComponent() != null) text.append(" ").append(intent.getComponent().getClassName());
		if (intent.getData() != null) text.append(" data=").append(intent.getData());
		if (intent.getType() != null) text.append(" type=").append(intent.getType());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				text.append(" ").append(key).append("=").append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
						: value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
			}
		}
		return text.toString();
	}
}
