// Stand-in for Unity's player (the engine is not served here): creating it makes its activity the
// current one, and a message to a GameObject is logged instead of delivered to the engine.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    private static final String TAG = "Unity";

    public static Activity currentActivity;

    public UnityPlayer(Activity activity)
    {
        currentActivity = activity;
        Log.d(TAG, "UnityPlayer created for " + activity.getClass().getName());
    }

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.d(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
