/*
 * Sends JSON messages from the plug-in's Java code to one fixed Unity game object and method,
 * which picks the handler by each message's "Method" field.
 */
package com.dradelin.Common;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class Common {
	/** The Unity game object and method that receive every JSON message. */
	public static final String UNITY_OBJECT = "NativeToolkit";
	public static final String UNITY_METHOD = "OnNativeCallBack";

	/**
	 * Hands the JSON text to Unity; its "Method" names the callback it answers.
	 */
	public static void SendToUnity(JSONObject json) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, json.toString());
	}
}
