/*
 * Runs the image, camera and contact pickers end to end under Robolectric. Each NativeToolKitCtr
 * call makes MainActivity start PhotoCropActivity, and started() builds that activity from the
 * queued intent. The test then answers the picker it opened for result. For pictures, crop()
 * really runs uCrop's UCropActivity on the crop request and hands its result back. The outcome is
 * read with sent(), from the newest message printed for a method, together with whether
 * PhotoCropActivity finished, so a call can repeat within one test.
 */
package com.garrenia.nativetoolkit.ucrop;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.Bitmap.*;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;

import com.garrenia.nativetoolkit.*;
import com.yalantis.ucrop.UCropActivity;

import java.io.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PhotoCropActivityTest {
	/**
	 * Asks for a 40x20 result, both values given as JSON strings; cropSent checks that the decoded
	 * crop file has exactly this size.
	 */
	private static final String SIZE = "{\"_width\":\"40\",\"_height\":\"20\"}";
	private static final String[] CAMERA = {android.Manifest.permission.CAMERA};
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout = System.out;
	private MainActivity main;
	/**
	 * The file the flow is expected to write its crop into: TEMP_CROP.jpg in the app's external
	 * Pictures folder.
	 */
	private File pictures, cropped;

	@Before
	public void setUp() {
		System.setOut(new PrintStream(out, true));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getExternalFilesDir creates the folder when needed, so the tests can write picks into it
		// at once.
		pictures = main.getExternalFilesDir("Pictures");
		cropped = new File(pictures, "TEMP_CROP.jpg");
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	/**
	 * Returns the text after "NativeToolkit.<method> " on the newest such printed line, trimmed,
	 * or null when no such line was printed; e.g. "UnitySendMessage NativeToolkit.OnPickImage
	 * /x/TEMP_CROP.jpg" gives /x/TEMP_CROP.jpg for OnPickImage.
	 */
	private String sent(String method) {
		String s = out.toString(), key = "NativeToolkit." + method + " ";
		int i = s.lastIndexOf(key);
		return i < 0 ? null : s.substring(i + key.length(), s.indexOf('\n', i)).trim();
	}

	/**
	 * Takes MainActivity's next started intent and builds PhotoCropActivity from it through
	 * create, start and resume; the test relies on that intent being the one the last
	 * NativeToolKitCtr call queued.
	 */
	private Activity started() {
		return Robolectric.buildActivity(PhotoCropActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * The intent the activity started for result: a picker, the camera, the contact list or the
	 * uCrop request, depending on the step.
	 */
	private Intent picker(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/**
	 * Must follow a picker result, since the next for-result intent is then the uCrop request;
	 * uCrop's real result code and data are handed back to the activity.
	 */
	private void crop(Activity a) {
		Intent request = picker(a);
		Activity crop = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
		shadowOf(a).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/**
	 * A cancelled picker, with no data, must send exactly text for the method and finish the
	 * activity.
	 */
	private void cancelSends(String method, String text) {
		Activity a = started();
		shadowOf(a).receiveResult(picker(a), RESULT_CANCELED, null);
		assertEquals(text, sent(method));
		assertTrue(a.isFinishing());
	}

	/**
	 * The bitmap is blank and only its size matters; the stream is closed here so the file is
	 * complete before it is read.
	 */
	private void writePng(OutputStream o, int w, int h) throws IOException {
		Bitmap.createBitmap(w, h, Config.ARGB_8888).compress(CompressFormat.PNG, 100, o);
		o.close();
	}

	/**
	 * Whatever the source size, the crop comes back at SIZE: a 90x60 gallery picture and a
	 * 2100x1050 camera shot both decode as 40x20.
	 */
	private void cropSent(Activity a) {
		crop(a);
		assertEquals(cropped.getPath(), sent("OnPickImage"));
		Bitmap b = BitmapFactory.decodeFile(cropped.getPath());
		assertEquals("40x20", b.getWidth() + "x" + b.getHeight());
		assertTrue(a.isFinishing());
	}

	@Test
	public void galleryPickIsCropped_orCancelled() throws IOException {
		File pick = new File(pictures, "p.png");
		writePng(new FileOutputStream(pick), 90, 60);
		NativeToolKitCtr.pickImageFromGallery(SIZE);
		Activity a = started();
		shadowOf(a).receiveResult(picker(a), RESULT_OK, new Intent().setData(Uri.fromFile(pick)));
		cropSent(a);

		NativeToolKitCtr.pickImageFromGallery(SIZE);
		cancelSends("OnPickImage", "Cancelled");
	}

	@Test
	public void cropErrorToastsAndSendsNothing() throws IOException {
		NativeToolKitCtr.pickImageFromGallery(SIZE);
		Activity a = started();
		// Created beforehand so the test can see the failed crop remove it.
		cropped.createNewFile();
		// The picked URI names a file that does not exist, so uCrop fails; the flow must then show
		// a toast, send nothing and still finish.
		shadowOf(a).receiveResult(picker(a), RESULT_OK, new Intent().setData(Uri.fromFile(new File(pictures, "gone"))));
		crop(a);
		assertEquals("Could not get the picture", ShadowToast.getTextOfLatestToast());
		assertFalse(cropped.exists());
		assertNull(sent("OnPickImage"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void cameraAsks10003_thenShotIsCropped() throws Exception {
		NativeToolKitCtr.takeCameraShot(SIZE);
		// Without the camera permission the call first requests it under request code 10003; the
		// intents queued so far are cleared, so that started() later gets the one started after
		// the grant.
		assertEquals(10003, shadowOf(main).getLastRequestedPermission().requestCode);
		shadowOf(main).clearNextStartedActivities();

		// Gives ACTION_IMAGE_CAPTURE a handler so the camera intent resolves on the test device.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
				ShadowResolveInfo.newResolveInfo("camera", "cam", "cam.Shot"));
		FileProviderCache.clear();
		shadowOf(main.getApplication()).grantPermissions(CAMERA);
		// Answers the request as granted (0 is PERMISSION_GRANTED), after which the shot goes on
		// through the same crop path as a gallery pick.
		main.onRequestPermissionsResult(10003, CAMERA, new int[] {0});
		Activity a = started();
		Intent shot = picker(a);
		// Plays the camera app: the picture is written into the EXTRA_OUTPUT URI the activity
		// supplied, and the result carries no data because the shot is already in that file.
		writePng(main.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 2100, 1050);
		shadowOf(a).receiveResult(shot, RESULT_OK, null);
		cropSent(a);
		NativeToolKitCtr.takeCameraShot(SIZE);
		cancelSends("OnCameraFinished", "Cancelled");

		// A third shot: with the Pictures folder deleted before RESULT_OK arrives, the flow
		// reports Cancelled rather than a crop; out is reset so only this message can match.
		NativeToolKitCtr.takeCameraShot(SIZE);
		a = started();
		for (File f : pictures.listFiles()) f.delete();
		pictures.delete();
		out.reset();
		shadowOf(a).receiveResult(picker(a), RESULT_OK, null);
		assertEquals("Cancelled", sent("OnCameraFinished"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void contactIsSent_orCancelled() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		NativeToolKitCtr.pickContact(SIZE);
		Activity a = started();
		shadowOf(a).receiveResult(picker(a), RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
		JSONObject c = new JSONObject(sent("OnPickContactFinished"));
		// The contact arrives as a JSON object with name and number fields.
		assertEquals("Ann 555-0107", c.get("name") + " " + c.get("number"));
		assertTrue(a.isFinishing());

		NativeToolKitCtr.pickContact(SIZE);
		cancelSends("OnPickContactFinished", "{\"cancelled\":\"true\"}");
	}

	/**
	 * Answers only the path /data/7, with one row; any other path gets an empty cursor.
	 */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// The columns are the caller's projection, so add() by name fills only the columns
			// that were asked for and drops the rest.
			MatrixCursor c = new MatrixCursor(p);
			if (uri.getPath().equals("/data/7")) {
				c.newRow().add(Phone.DISPLAY_NAME, "Ann").add(Phone.NUMBER, "555-0107");
			}
			return c;
		}

		/**
		 * Read-only: the write operations change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
