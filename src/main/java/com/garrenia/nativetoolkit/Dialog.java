/*
 * Builds three kinds of AlertDialog on the given activity. Through listener, every button press
 * becomes one JSON message to Unity naming the dialog kind and the button. The rate dialog's first
 * button also opens the app's store page after its message is sent. The methods build and show
 * views, so they must run on the activity's UI thread.
 */
package com.garrenia.nativetoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dradelin.Common.Common;
import com.dradelin.util.Debug;

import org.json.JSONObject;

/**
 * Shows the plug-in's AlertDialogs. The pressed button goes to Unity as
 * {"Method":"OnConfirm"|"OnAlert"|"OnRate","button":...}; the button names are "positive" /
 * "negative" for confirm, "ok" for alert and "rate" / "later" / "cancel" for rate. The dialogs
 * can't be dismissed without a button, so Unity always gets an answer.
 */
public class Dialog {

	/**
	 * The activity the dialogs attach to; an AlertDialog needs an activity context.
	 */
	private final Activity activity;

	public Dialog(Activity activity){
		this.activity = activity;
	}

	public void CreateConfirm(String title, String message, String positive, String negative){
		// setCancelable(false) blocks the back button and outside taps, so each dialog sends
		// exactly one message.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
			.setPositiveButton(positive, listener("OnConfirm", "positive"))
			.setNegativeButton(negative, listener("OnConfirm", "negative"))
			.show();
	}

	public void CreateAlert(String title, String message, String button){
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
			.setPositiveButton(button, listener("OnAlert", "ok"))
			.show();
	}

	public void CreateRate(String title, String message, String rate, String later, String cancel){
		// Built once so the rate button can send its message before it opens the store.
		final DialogInterface.OnClickListener sendRate = listener("OnRate", "rate");
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
			.setPositiveButton(rate, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendRate.onClick(dialog, which);
					// Runs after the message, so Unity hears the choice even if no store page
					// opens.
					openStorePage();
				}
			})
			.setNeutralButton(later, listener("OnRate", "later"))
			.setNegativeButton(cancel, listener("OnRate", "cancel"))
			.show();
	}

	private void openStorePage(){
		String id = activity.getPackageName();
		try{
			// The market scheme is handled by a store app; without one, startActivity throws
			// ActivityNotFoundException.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
		}catch(ActivityNotFoundException e){
			// no store app: its web page
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
		}
	}

	/**
	 * Each button gets its own listener holding its method and button strings. The JSON is built
	 * only when the button is pressed, and a JSON error is printed and the message dropped.
	 */
	private static DialogInterface.OnClickListener listener(final String method, final String button){
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Debug.Log(method + " " + button);
				try{
					JSONObject json = new JSONObject();
					json.put("Method", method);
					json.put("button", button);
					Common.SendToUnity(json);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
	}
}
