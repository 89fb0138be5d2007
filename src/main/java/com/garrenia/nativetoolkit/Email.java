/*
 * Builds an ACTION_SEND intent typed for mail and fills in the address, subject and body extras.
 * When a path is given it adds the attachment through the FileProvider, then shows a chooser. All
 * the work happens in the constructor; any failure is logged and no chooser appears.
 */
package com.garrenia.nativetoolkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dradelin.util.Debug;
import com.dradelin.util.Util;

import java.io.File;

/**
 * Opens the email chooser with the recipients, subject, body and an optional attachment.
 * Recipient lists are comma-separated, e.g. "a@x.com, b@y.com"; an empty list adds none.
 */
public class Email {

	public Email(Activity activity, String toList, String ccList, String bccList, String subject,
			String contents, String attachmentPath){
		try{
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The rfc822 type steers the chooser toward mail apps rather than every share target.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, split(toList));
			intent.putExtra(Intent.EXTRA_CC, split(ccList));
			intent.putExtra(Intent.EXTRA_BCC, split(bccList));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, contents);
			if(!TextUtils.isEmpty(attachmentPath)){
				// A content uri from the manifest's FileProvider: file:// uris may not leave the app
				// from Android 7. file_paths.xml covers the getExternalFilesDir folders.
				Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
						new File(attachmentPath));
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				// Lets the chosen mail app read the content uri.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			// The chooser title is the string resource named email_chooser, found by name.
			String title = activity.getString(Util.getId(activity, "string", "email_chooser"));
			activity.startActivity(Intent.createChooser(intent, title));
		}catch(Exception e){
			// e.g. an attachment outside the FileProvider's folders
			Debug.Error("Send email failed: " + e);
		}
	}

	private static String[] split(String list){
		return TextUtils.isEmpty(list) ? new String[0] : list.trim().split("\\s*,\\s*");
	}
}
