/*
 * Robolectric tests of the CacheHandler singleton. They cover storing, reading and removing
 * resources, whether a payload lands in a database row or a .dat file, size accounting, clearing,
 * use from two threads and low-space cleanup. setUp starts MainActivity before it asks for the
 * instance. tearDown releases the data helper and nulls the private _instance field by reflection,
 * so every test starts with a fresh handler.
 */
package com.dradelin.cache;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.dradelin.util.AidianApplication;
import com.dradelin.util.Util;
import com.garrenia.nativetoolkit.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class CacheHandlerTest {
	private static final String A = "http://example.com/a.txt", B = "http://example.com/b.png";
	private CacheHandler h;

	@Before
	public void setUp() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // clean tasks run at once
		h = CacheHandler.getInstance();
	}

	@After
	public void tearDown() throws Exception {
		h.releaseDataHelper();
		Field f = CacheHandler.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	// the SD card is not mounted under Robolectric: files go to the app's cache dir
	private static File dat(String url) {
		return new File(AidianApplication.getContext().getCacheDir(), Util.cleanURLForCache(url) + ".dat");
	}

	@Test
	public void cacheJob() {
		byte[] big = new byte[10240];
		new Random(1).nextBytes(big);
		h.setLocalResource(A, "hello", true, false);
		h.setLocalResource(B, big);
		assertArrayEquals("hello".getBytes(), (byte[]) h.getCache(A).getResource());
		assertArrayEquals(big, (byte[]) h.getCache(B).getResource());
		assertArrayEquals(big, h.readCache(B));
		assertTrue(dat(B).isFile());
		// Size counts payload bytes only: 5 for "hello" plus 10240 for the random block.
		assertEquals(5 + 10240, h.getDataBaseSize());

		h.removeLocalResource(B, true);
		assertNull(h.readCache(B));
		assertFalse(dat(B).exists());
		assertEquals(5, h.getDataBaseSize());

		h.setLocalResource(B, big);
		// The work of cleanAll is complete only after the main looper is idled, so the checks come
		// after idle().
		h.cleanAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, h.getDataBaseSize());
		assertNull(h.readCache(A));
		assertFalse(dat(B).exists());
	}

	@Test
	public void smallInRowLargeInFileRowWithoutFileDropped() {
		// 3072 bytes stay in the database row and 3073 go to a .dat file, so 3072 is the largest
		// size the row keeps.
		h.setLocalResource(A, new byte[3072]);
		h.setLocalResource(B, new byte[3073]);
		assertFalse(dat(A).exists());
		assertTrue(dat(B).isFile());
		assertEquals(3072, h.readCache(A).length);

		// Deleting the file behind B's row makes readCache return null and drops the row, so the
		// size falls to A's 3072 alone.
		assertTrue(dat(B).delete());
		assertNull(h.readCache(B));
		assertEquals(3072, h.getDataBaseSize());
	}

	@Test
	public void memoryCacheTakesCallsFromTwoThreads() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.err is captured so that a stack trace printed by either thread fails the test.
		// The finally block restores it even if join throws.
		System.setErr(new PrintStream(log, true));
		long end = System.currentTimeMillis() + 1000;
		// The writer cycles through 30 keys for one second, each time with A as the value, while
		// the loop below reads the same keys.
		Thread t = new Thread(() -> { for (int i = 0; System.currentTimeMillis() < end; i++) h.setLocalResource("k" + i % 30, A, false, true); });
		t.start();
		try {
			for (int i = 0; System.currentTimeMillis() < end; i++) h.getCache("k" + i % 30);
			t.join();
		} finally {
			System.setErr(err);
		}
		assertFalse(log.toString(), log.toString().contains("Exception"));
	}

	@Test
	public void doCleanCacheDropsOlderHalf() throws Exception {
		h.setLocalResource(A, new byte[60000]);
		h.doCleanCache(0); // no free space on the data partition: everything goes
		assertEquals(0, h.getDataBaseSize());

		// Reporting 100000 total, free and available blocks gives the partition free space, so
		// only the older half goes: A, written 200 ms before B, is removed and B stays.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		h.setLocalResource(A, new byte[60000]);
		// The pause gives A and B different write times, so the older entry is certain.
		Thread.sleep(200);
		h.setLocalResource(B, new byte[60000]);
		h.doCleanCache(0);
		assertNull(h.readCache(A));
		assertFalse(dat(A).exists());
		assertEquals(60000, h.readCache(B).length);
	}
}
