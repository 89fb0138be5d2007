/*
 * Checks that sdk.Contact on MainActivity opens the chat window only for JSON it can parse, and
 * that closing the window reports visible false to Unity through OnNativeCallBack.
 */
package com.dradelin.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.garrenia.nativetoolkit.MainActivity;
import com.livechatinc.inappchat.ChatWindowActivity;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SdkBaseTest {
	private final PrintStream stdout = System.out;

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	@Test
	public void contactOpensChat() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity act = (MainActivity) MainActivity.getUnityActivity();
		// Malformed JSON starts no activity.
		act.sdk.Contact("{x");
		assertNull(shadowOf(act).getNextStartedActivity());
		// Single-quoted JSON is accepted: userName becomes the visitor name and userId goes into
		// the customFields bundle.
		act.sdk.Contact("{'userName':'A','userId':'7'}");
		Intent chat = shadowOf(act).getNextStartedActivity();
		assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("A", chat.getStringExtra("visitorName"));
		assertEquals("7", chat.getBundleExtra("customFields").getString("玩家ID"));
		// Handing back a result for the chat intent acts as the window closing, and the only line
		// printed must be the visibility callback.
		shadowOf(act).receiveResult(chat, 0, null);
		assertEquals("UnitySendMessage NativeToolkit.OnNativeCallBack {\"Method\":\"OnLiveChatVisible\",\"visible\":false}",
				out.toString().trim());
	}
}
