// Stand-in for the Teak SDK's Unity wrapper (not served here): it logs its initialization.
package io.teak.sdk.wrapper.unity;

import android.util.Log;

public class TeakUnity
{
    public static void initialize()
    {
        Log.d("Teak", "TeakUnity initialize");
    }
}
