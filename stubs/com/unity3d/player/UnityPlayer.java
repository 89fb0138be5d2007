/*
 * Stand-in for the Unity engine (not served; the game that loads this plug-in provides the real
 * class). UnitySendMessage prints each message on standard output.
 */
package com.unity3d.player;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// The real Unity method instead calls that method on the named game object, passing the
		// message.
		System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
	}
}
