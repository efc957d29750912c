// Stand-in for Unity's player activity (the engine is not served here): it only creates the
// stand-in UnityPlayer for this activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        new UnityPlayer(this);
    }
}
