/*
 * Declares the calls an SDK must answer: the capitalised methods take string arguments, and the
 * lower-case ones mirror the activity lifecycle callbacks of the same names.
 */
package com.dradelin.sdk;

import android.content.Intent;

/**
 * What the game's activity and the Unity side call on an SDK.
 */
public interface SdkBaseInterface {
	int Init(String v);
	void Login(String v);
	void Logout(String v);
	void Pay(String v);
	void SubmitExtendData(String d);
	void ExitGame(String v);
	void CreateFloatButton(String v);
	void DestoryFloatButton(String v);
	void Contact(String param);

	void onCreate();
	void onPause();
	void onResume();
	void onRestart();
	void onStop();
	void onDestroy();
	void onNewIntent(Intent intent);
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
