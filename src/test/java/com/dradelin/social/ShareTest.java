/*
 * Exercises the static entry points of Share under Robolectric: the system share chooser, sharing
 * to named packages, and the Facebook dialogs with their callback to Unity. setUp writes a 4×4 PNG
 * to the external files dir and serves the same bytes from a loopback HTTP server, so both local
 * paths and URLs can be shared. tearDown resets the static dialog, mDialog and callbackManager
 * fields of Share and the StrictMode policy, because they outlive a single test.
 */
package com.dradelin.social;

import static org.junit.Assert.*;
import static android.content.Intent.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import com.facebook.FacebookActivity;
import com.garrenia.nativetoolkit.FileProviderCache;
import com.garrenia.nativetoolkit.MainActivity;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private MainActivity act;
	private HttpServer server;
	private String img, http;

	@Before
	public void setUp() throws Exception {
		System.setOut(new PrintStream(out, true));
		FileProviderCache.clear();
		// the phone's rule: a file:// uri handed to another app throws
		StrictMode.initVmDefaults(RuntimeEnvironment.getApplication().getApplicationInfo());
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		img = act.getExternalFilesDir(null) + "/p.png";
		Files.write(new File(img).toPath(), png.toByteArray());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, png.size());
			png.writeTo(ex.getResponseBody());
			ex.close();
		});
		server.start();
		http = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
		server.stop(0);
		Share.dialog = null;
		Share.mDialog = null;
		Share.callbackManager = null;
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
	}

	/**
	 * With chooser true, the started activity is a chooser and the real share intent is its
	 * EXTRA_INTENT. next(false) returns null when nothing was started.
	 */
	Intent next(boolean chooser) {
		Intent i = shadowOf(act).getNextStartedActivity();
		return chooser ? (Intent) i.getParcelableExtra(EXTRA_INTENT) : i;
	}

	/**
	 * Reads any extra by key, whatever its type.
	 */
	static Object x(Intent i, String k) {
		return i.getExtras().get(k);
	}

	@Test
	public void systemShare() throws Exception {
		Share.ShareText("hi");
		assertEquals("hi", x(next(true), EXTRA_TEXT));
		Share.ShareBySystem("{'content':'c','url':'u','imagePath':'i'}");
		// The url comes first, then a blank line, then the content.
		assertEquals("u\n\nc", x(next(true), EXTRA_TEXT));
		Share.ShareBySystem("{'imagePath':'" + img + "'}");
		assertEquals("content://com.dravatia.colorgame.fileprovider/download/p.png", x(next(true), EXTRA_STREAM).toString());
		// An image URL is first downloaded to share/shareTemp.png under the provider's folder;
		// reading it back through the resolver proves the file holds bytes.
		Share.ShareBySystem("{'imagePath':'" + http + "'}");
		Uri shared = (Uri) x(next(true), EXTRA_STREAM);
		assertEquals("content://com.dravatia.colorgame.fileprovider/download/share/shareTemp.png", shared.toString());
		assertTrue(act.getContentResolver().openInputStream(shared).readAllBytes().length > 0);
		// With no text and no image, no activity starts.
		Share.ShareBySystem("{}");
		assertNull(next(false));
	}

	@Test
	public void appShares() {
		String wa = "{'packageName':'com.whatsapp','content':'c','url':'u'}";
		String orca = "{'packageName':'com.facebook.orca','content':'c','url':'u'}";
		Share.ShareToApp(wa);
		// When the target package is not installed, a toast names the app.
		assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
		Share.ShareToApp(orca);
		assertEquals("Messenger have not been installed.", ShadowToast.getTextOfLatestToast());
		Share.ShareToApp("{'packageName':'x'}");
		// None of the three calls above started anything, including the one for an unknown
		// package.
		assertNull(next(false));
		assertFalse(Share.IsInstalled("com.whatsapp"));
		// Installing bare PackageInfo entries is enough to make IsInstalled true.
		ShadowPackageManager pm = shadowOf(act.getPackageManager());
		for (String p : new String[] {"com.whatsapp", "com.facebook.orca"}) {
			PackageInfo pi = new PackageInfo();
			pi.packageName = p;
			pm.installPackage(pi);
		}
		assertTrue(Share.IsInstalled("com.whatsapp"));
		Share.ShareToApp(wa);
		// com.whatsapp is shared through a chooser limited to its package, while com.facebook.orca
		// is started directly.
		Intent i = next(true);
		assertEquals("com.whatsapp c u", i.getPackage() + " " + x(i, EXTRA_TEXT));
		Share.ShareToApp(orca);
		i = next(false);
		assertEquals("com.facebook.orca c u", i.getPackage() + " " + x(i, EXTRA_TEXT));
		String tw = "https://twitter.com/intent/tweet?text=a+b&url=u";
		// The tweet URL resolves only after a handler for that exact URL is registered; the
		// content "a b" is encoded as a+b.
		pm.addResolveInfoForIntent(new Intent(ACTION_VIEW, Uri.parse(tw)), ShadowResolveInfo.newResolveInfo("T", "com.twitter.android"));
		Share.ShareToApp("{'packageName':'com.twitter','content':'a b','url':'u'}");
		i = next(false);
		assertEquals("com.twitter.android " + tw, i.getPackage() + " " + i.getDataString());
		Share.ShareLine("a b");
		assertEquals("line://msg/text/a+b", next(false).getDataString());
		// The com.facebook.katana package goes through the Facebook share dialog, which carries
		// quote and contentUrl.
		Share.ShareToApp("{'packageName':'com.facebook.katana','content':'c','url':'http://u/'}");
		i = next(false);
		assertEquals("c http://u/", x(i, "quote") + " " + x(i, "contentUrl"));
	}

	/**
	 * Checks that the last share opened FacebookActivity, feeds it a result and expects exactly
	 * one callback line with the given stateCode. out is reset first so earlier output cannot
	 * match.
	 */
	Intent answer(int result, Intent data, String state) {
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), i.getComponent().getClassName());
		out.reset();
		shadowOf(act).receiveResult(i, result, data);
		assertEquals("UnitySendMessage NativeToolkit.OnNativeCallBack {\"Method\":\"FacebookShareCalllback\",\"stateCode\":\""
				+ state + "\"}", out.toString().trim());
		return i;
	}

	@Test
	public void facebookShares() {
		assertTrue(Share.InitFacebookShare());
		Share.ShareFacebook("t", "http://a/");
		// Result -1 (RESULT_OK) maps to stateCode 0, and result 0 (RESULT_CANCELED) maps to 1.
		assertEquals("http://a/", x(answer(-1, null, "0"), "contentUrl").toString());
		Share.facebookTextShare("q", "");
		assertEquals("q", x(answer(0, null, "1"), "quote"));
		Share.facebookImageShareLocal(img);
		// An error extra maps to stateCode -1, with the exception text added as info.
		assertNotNull(x(answer(0, new Intent().putExtra("error", "boom"), "-1\",\"info\":\"com.facebook.FacebookException: boom"), "photos"));
		// The image at a URL is fetched in an AsyncTask. Running that task inline and idling the
		// looper lets the dialog open before answer() looks for it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Share.facebookImageShareUrl(http);
		shadowOf(Looper.getMainLooper()).idle();
		answer(-1, null, "0");
		Share.fecebookVideoShare("/v.mp4");
		assertEquals("file:///v.mp4", x(answer(-1, null, "0"), "video").toString());
		Share.ShareMessager("t", "http://a/", "http://i/");
		assertEquals("t", x(answer(-1, null, "0"), "contentTitle"));
	}
}
