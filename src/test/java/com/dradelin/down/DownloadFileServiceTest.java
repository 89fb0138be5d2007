/*
 * Runs one download end to end against a local HTTP server on a free loopback port.
 * NativeToolKitCtr.downloadApp only queues DownloadFileService; the test builds and starts the
 * service from that intent and waits for it to stop itself. It then checks the saved file, the
 * progress lines printed to System.out and the final notification. The install test also opens the
 * downloaded file through a content URI.
 */
package com.dradelin.down;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.garrenia.nativetoolkit.FileProviderCache;
import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.NativeToolKitCtr;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileServiceTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream oldOut = System.out;
	private final byte[] body = new byte[1 << 20]; // more reads than percents
	private HttpServer server;
	private Activity activity;
	private File apk;

	@Before
	public void setUp() throws Exception {
		// FileProvider's cached folders are cleared so the URIs are built from this test's
		// external files dir.
		FileProviderCache.clear();
		new Random(7).nextBytes(body);
		// Port 0 lets the system pick a free port, and download() reads it back from getAddress.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/app.apk", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// System.out is captured because the progress messages meant for Unity are matched there.
		System.setOut(new PrintStream(out, true));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		apk = new File(activity.getExternalFilesDir(null), "game.apk");
	}

	@After
	public void tearDown() {
		System.setOut(oldOut);
		server.stop(0);
	}

	/** Runs downloadApp as Unity calls it; returns the title of the notification it ends with. */
	private String download(String path) throws InterruptedException {
		NativeToolKitCtr.downloadApp("http://127.0.0.1:" + server.getAddress().getPort() + path, apk.getPath());
		// Robolectric records the service intent instead of running it, so the service is created
		// and started from that intent by hand.
		Intent intent = shadowOf(activity).getNextStartedService();
		ServiceController<DownloadFileService> service =
				Robolectric.buildService(DownloadFileService.class, intent).create().startCommand(0, 1);
		NotificationManager nm = activity.getSystemService(NotificationManager.class);
		// The loop polls for up to 3000 × 10 ms = 30 s. Each pass idles the main looper so that
		// work posted to the main thread runs.
		for (int i = 0; i < 3000 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// The service posts under id 100000, and once the download is done that notification must
		// no longer be ongoing.
		Notification n = shadowOf(nm).getNotification(100000);
		assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	@Test
	public void downloadsWithProgressThenInstalls() throws Exception {
		assertEquals("Download complete", download("/app.apk"));
		assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
		// Progress comes once per new percent, rising to 100.
		Matcher m = Pattern.compile("NativeToolkit.OnDownloadChange (\\d+)").matcher(out.toString());
		int last = 0;
		while (m.find()) {
			// The check is strictly greater than, so a repeated percent such as 3 then 3 fails the
			// test.
			assertTrue(Integer.parseInt(m.group(1)) > last);
			last = Integer.parseInt(m.group(1));
		}
		assertEquals(100, last);

		NativeToolKitCtr.installApk(apk.getPath());
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertNotEquals(0, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	@Test
	public void failedUrlEndsWithFailedNotification() throws Exception {
		assertEquals("Download failed", download("/missing.apk"));
		// The server has no handler for this path, so the request fails, no file is left behind
		// and no progress is sent.
		assertFalse(apk.exists());
		assertFalse(out.toString().contains("OnDownloadChange"));
	}
}
