/*
 * Copies an image file into the shared gallery through the application context's ContentResolver.
 * It inserts a MediaStore row named after the file, streams the bytes into the uri it gets back,
 * and deletes that row again if anything fails. The return value is 1 or 0.
 */
package com.garrenia.nativetoolkit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.dradelin.util.AidianApplication;
import com.dradelin.util.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Puts a picture file into the device's gallery (MediaStore.Images).
 */
public class Image {

	/**
	 * Copies the picture at path into a new MediaStore image, in Pictures/ from Android 10.
	 * Returns 1 when it is saved, 0 when the file can't be read or the gallery refuses it.
	 */
	public int Save(String path){
		ContentResolver resolver = AidianApplication.getContext().getContentResolver();
		Uri uri = null;
		// Opening the source first means a missing file fails before any gallery row is made.
		try(InputStream in = new FileInputStream(path)){
			File file = new File(path);
			// Guessed from the extension, e.g. shot.png gives image/png.
			String mime = URLConnection.guessContentTypeFromName(file.getName());
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Images.Media.MIME_TYPE, mime != null ? mime : "image/jpeg");
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				// RELATIVE_PATH exists only from Android 10; older versions place the image where
				// MediaStore chooses.
				values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
			}
			uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if(uri == null){
				Debug.Error("Gallery refused image " + path);
				return 0;
			}
			// The output is closed before success is returned, which completes the write into the
			// gallery entry.
			try(OutputStream out = resolver.openOutputStream(uri)){
				byte[] buffer = new byte[8192];
				int n;
				// The copy stops at the end of the stream, where read returns -1.
				while((n = in.read(buffer)) > 0){
					out.write(buffer, 0, n);
				}
			}
			Debug.Log("Image saved to gallery: " + uri);
			return 1;
		}catch(Exception e){
			Debug.Error("Save image to gallery failed: " + e);
			// no half-written entry stays in the gallery
			if(uri != null) resolver.delete(uri, null, null);
			return 0;
		}
	}
}
