// Stand-in for the Teak SDK (not served here): it logs each call the app makes.
package io.teak.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Teak
{
    private static final String TAG = "Teak";

    public static void onCreate(Activity activity)
    {
        Log.d(TAG, "onCreate " + activity.getClass().getName());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
