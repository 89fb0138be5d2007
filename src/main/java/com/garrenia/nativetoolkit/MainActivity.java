/*
 * The launching activity records itself in a static field for plug-in code. It creates one SdkBase
 * in onCreate and forwards each lifecycle callback to it after the framework's own handling. An
 * activity result goes first to the Facebook share callback manager when its code is one of the
 * two share codes, and then to the SDK. Permission results for the camera and location codes
 * either resume or fail the native request that asked for them.
 */
package com.garrenia.nativetoolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dradelin.Common.BaseRquestCodeConst;
import com.dradelin.sdk.SdkBase;
import com.dradelin.social.Share;

/**
 * The game's activity, in the place of Unity's player activity. It hands each lifecycle call to the
 * SdkBase and answers the permission requests the plug-in makes.
 */
public class MainActivity extends Activity {

	/**
	 * Set in onCreate and never cleared, so it holds the newest instance.
	 */
	private static MainActivity mUnityActivity;

	public SdkBase sdk;

	public static Activity getUnityActivity() {
		return mUnityActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityActivity = this;
		sdk = new SdkBase();
		// sdk is set here, before any later lifecycle callback can use it.
		sdk.onCreate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdk.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdk.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdk.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// wasLaunchedFromNotification reads the intent that brought the activity forward last.
		setIntent(intent);
		sdk.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the two Facebook share codes go to the share callback manager, and only once it
		// exists; the SDK sees every result.
		if (Share.callbackManager != null
				&& (requestCode == Share.FacebookShareCode || requestCode == Share.FacebookMessageShareCode)) {
			Share.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		sdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first permission decides; an empty result, which means an interrupted request,
		// counts as not granted.
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (requestCode == BaseRquestCodeConst.NATIVE_TK_CAMERA_PERMISSION_CODE) {
			if (granted) {
				// A grant goes on to take the camera shot; a denial does nothing here.
				NativeToolKitCtr.takeCameraShotPermmison();
			}
		} else if (requestCode == BaseRquestCodeConst.LOCATION_MULTI_PERMISSIONS_CODE) {
			if (granted) {
				// A grant starts the location lookup again now that it is allowed.
				LocationUtils.getInstance(this).getLocation();
			} else {
				// The user chose not to be asked again: remember it, so getLocation answers "-1"
				// from now on without asking. Empty results are an interrupted request, not a no.
				if (grantResults.length > 0 && !shouldShowRequestPermissionRationale(LocationUtils.MULTI_PERMISSIONS[0])) {
					getSharedPreferences("PermissionNotAskRecord", Context.MODE_PRIVATE).edit()
							.putBoolean("Location", true).apply();
				}
				LocationUtils.CallBackError("-1");
			}
		}
	}
}
