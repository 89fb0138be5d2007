package com.garrenia.nativetoolkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The example: plays Unity's part (not a test). Starts MainActivity, then for each line of the file
 * given by -Dcalls, such as "com.dradelin.social.Share.ShareText 'hello there'", calls the named
 * method as Unity does (static, or on the activity's SdkBase) and prints its return value; the
 * UnityPlayer stand-in prints each message. Activities and services that a call starts are printed,
 * and those of this app are run, as the system would. "wait MS" lets background work finish.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
			List<String> words = new ArrayList<>();
			Matcher m = Pattern.compile("'([^']*)'|(\\S+)").matcher(line);
			while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
			if (words.isEmpty() || words.get(0).startsWith("#")) continue;
			System.out.println("> " + line);
			if (words.get(0).equals("wait")) {
				Thread.sleep(Long.parseLong(words.get(1)));
			} else {
				String name = words.get(0);
				Class<?> cls = Class.forName(name.substring(0, name.lastIndexOf('.')));
				Method method = find(cls, name.substring(name.lastIndexOf('.') + 1), words.size() - 1);
				Object[] args = new Object[words.size() - 1];
				for (int i = 0; i < args.length; i++) args[i] = convert(words.get(i + 1), method.getParameterTypes()[i]);
				Object target = Modifier.isStatic(method.getModifiers()) ? null : activity.sdk;
				Object result = method.invoke(target, args);
				if (method.getReturnType() != void.class) System.out.println("returned " + result);
			}
			shadowOf(Looper.getMainLooper()).idle();
			runStarted();
		}
	}

	private static Method find(Class<?> cls, String name, int count) {
		for (Method method : cls.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == count) return method;
		}
		throw new IllegalArgumentException("no method " + name + " with " + count + " arguments");
	}

	private static Object convert(String word, Class<?> type) {
		if (type == int.class) return Integer.parseInt(word);
		if (type == long.class) return Long.parseLong(word);
		if (type == boolean.class) return Boolean.parseBoolean(word);
		return word;
	}

	/** Prints what was started; runs this app's own activities and services. */
	private static void runStarted() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedActivity()) != null || (intent = app.getNextStartedService()) != null) {
			System.out.println("started " + describe(intent));
			Class<?> cls = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
			if (cls != null && Activity.class.isAssignableFrom(cls)) {
				Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
			} else if (cls != null && Service.class.isAssignableFrom(cls)) {
				Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getComponent() != null) text.append(" ").append(intent.getComponent().getClassName());
		if (intent.getData() != null) text.append(" data=").append(intent.getData());
		if (intent.getType() != null) text.append(" type=").append(intent.getType());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				text.append(" ").append(key).append("=").append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
			}
		}
		return text.toString();
	}
}
