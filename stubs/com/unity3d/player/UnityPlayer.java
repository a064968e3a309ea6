/*
 * Stand-in for Unity's UnityPlayer, which no registry here serves: not the Unity host, only the two
 * members the plug-in uses. The jar leaves it out; a game's build brings the real one.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/** The game's activity; the example and the tests set it. */
	public static Activity currentActivity;

	/** The method names of the messages the game would have received, in order. */
	public static final List<String> sentMessages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		System.out.println("Unity message: " + gameObject + "." + methodName + "(\"" + message + "\")");
		sentMessages.add(methodName);
	}
}
