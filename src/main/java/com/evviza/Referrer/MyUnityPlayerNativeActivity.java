/*
 * Unity player activity that sets up the Teak SDK and runs referrer handling on every intent it
 * receives: the launching intent in onCreate and each later one in onNewIntent. Activity results
 * are passed to Teak before the Unity superclass sees them.
 */
package com.evviza.Referrer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import io.teak.sdk.Teak;
import io.teak.sdk.wrapper.unity.TeakUnity;

public class MyUnityPlayerNativeActivity
    extends UnityPlayerActivity
{

    private static final String TAG = "AndroidReferrer - ";

    @Override
    protected void onCreate(Bundle savedParameters)
    {
        Teak.onCreate(this);
        super.onCreate(savedParameters);
        TeakUnity.initialize();

        Log.d(TAG, "onCreate");
        ReferrerUtils.handleReferrer(this, getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Inform the Teak SDK
        Teak.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launching one.
        setIntent(intent);
        Log.d(TAG, "onNewIntent");

        ReferrerUtils.handleReferrer(this, intent);
    }

}
