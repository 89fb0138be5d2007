/*
 * Two static helpers. One checks a package name with PackageManager. The other builds an
 * ACTION_VIEW intent typed as an apk and starts it, choosing the kind of uri by Android version.
 */
package com.dradelin.down;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Asks whether an app is installed, and hands a downloaded apk to the system installer.
 */
public class ApkUtil {

	public static boolean isInstalledApk(Context context, String packageName) {
		try {
			// Throws NameNotFoundException when the package is not installed; flags 0 asks for no
			// extra details.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the system installer on the apk at path. From Android 7 on a file:// uri may not leave
	 * the app, so the file goes through the app's FileProvider (res/xml/file_paths.xml).
	 */
	public static void installApkIntent(Context context, String path) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Lets the installer start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The authority must match the provider in the manifest; getUriForFile throws when the
			// file lies outside the provider's paths.
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			// Without this grant the installer cannot open the content uri.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
