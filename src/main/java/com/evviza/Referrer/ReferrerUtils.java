/*
 * Finds a referrer on an intent, saves it to two SharedPreferences files and, when a Unity
 * activity is running, sends it to the Unity object "Services" through method OnReferrerReceived.
 * The "referrer" string extra is checked first; if it is empty, the "referrer" query parameter of
 * the intent's data Uri is used instead. Both the broadcast receiver and the activity call
 * handleReferrer, and they share the static referrer field, which each call overwrites.
 */
package com.evviza.Referrer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class ReferrerUtils
{
    private static final String TAG = "AndroidReferrer - ";

    private static final String INTENT_REFERRER_FIELD = "referrer";
    private static final String PREF_KEY_REFERRER = "Referrer";
    private static final String GAME_OBJECT_NAME = "Services";
    private static final String GAME_OBJECT_METHOD = "OnReferrerReceived";

    /**
     * Holds the result of the latest call that got past the null-intent check, even when that
     * result is null or empty.
     */
    private static String referrer;

    public static void handleReferrer(Context context, Intent intent)
    {
        Log.d(TAG, "Referrer handleReferrer");

        if(intent == null)
        {
            // A null intent leaves the field and both preference files unchanged.
            return;
        }
        
        referrer = intent.getStringExtra(INTENT_REFERRER_FIELD);
        if(TextUtils.isEmpty(referrer))
        {
            Log.d(TAG, "No referrer found, checking if came from Uri...");

            Uri uri = intent.getData();
            if(uri != null)
            {
                Log.d(TAG, "Uri received with query: " + uri.getQuery());
                // For a data Uri whose query is referrer=abc this gives "abc"; a Uri without that
                // parameter gives null, which falls through to the "No referrer found" branch.
                referrer = uri.getQueryParameter(INTENT_REFERRER_FIELD);
                Log.d(TAG, "Referrer: " + referrer);
            }
        }

        if(!TextUtils.isEmpty(referrer))
        {
            Log.d(TAG, "Referrer found");

            Log.d(TAG, "Saving referrer to Android Shared Preferences");

            // Saving comes before the Unity check, so the value is kept even when no Unity
            // activity exists to receive it.
            persistReferrer(context, referrer);

            if(UnityPlayer.currentActivity != null)
            {
                Log.d(TAG, "Sending referrer to unity game object");
                UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, GAME_OBJECT_METHOD, referrer);
            }
            else
            {
                Log.d(TAG, "No current activity");
            }
        }
        else
        {
            Log.d(TAG, "No referrer found");
        }
    }

    private static void persistReferrer(Context context, String referrer)
    {
        Log.d(TAG, "Persisting Referrer - PackageName: " + context.getPackageName());

        // The same key is written to two files, one named by the package name plus
        // ".v2.playerprefs" and one named by the package name alone. apply queues each disk write
        // without blocking.
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putString(PREF_KEY_REFERRER, referrer);
        prefEditor.apply();

        SharedPreferences packagePref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefEditor = packagePref.edit();
        prefEditor.putString(PREF_KEY_REFERRER, referrer);
        prefEditor.apply();

        // apply updates the in-memory values at once, so these reads already return the new
        // referrer.
        Log.d(TAG, "Persisting Referrer - sharedPreferences Referrer:  " + pref.getString(PREF_KEY_REFERRER, ""));
        Log.d(TAG, "Persisting Referrer - sharedPreferences Referrer:  " + packagePref.getString(PREF_KEY_REFERRER, ""));
    }
}
