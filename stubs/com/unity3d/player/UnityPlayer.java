// Stand-in for Unity's UnityPlayer: the engine can't run here. It holds the Activity Unity would
// set and logs each message the plugin sends, under the tag "Unity", as gameObject.method(message).
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;


	/**
	 * Only logs; nothing is delivered, whereas Unity calls the named method on the named
	 * GameObject.
	 */
	public static void UnitySendMessage( String gameObject, String methodName, String message )
	{
		Log.i( "Unity", gameObject + "." + methodName + "(" + message + ")" );
	}
}
