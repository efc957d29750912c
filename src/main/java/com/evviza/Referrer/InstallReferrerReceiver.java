/*
 * Receives a broadcast, passes its intent to ReferrerUtils.handleReferrer to pull out and store
 * the referrer, and then hands the same context and intent to further receivers. Those receivers
 * are listed in this receiver's manifest meta-data, with one class name per value. Each one is
 * created by reflection through its no-argument constructor, and its onReceive is called directly,
 * in the order the bundle's keySet yields. A failure in one forward is logged, and the loop moves
 * on to the next.
 */
package com.evviza.Referrer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver
{
    private static final String TAG = "AndroidReferrer";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(TAG, "InstallReferrerReceiver onReceive");
        // The referrer is handled and saved before any forwarding starts, so errors raised while
        // forwarding cannot undo that step.
        ReferrerUtils.handleReferrer(context, intent);
        forwardReferrer(context, intent);
    }

    private void forwardReferrer(Context context, Intent intent)
    {
        Log.d(TAG, "InstallReferrerReceiver forwardReferrer");
        try
        {
            ComponentName myComp = new ComponentName(context, InstallReferrerReceiver.class);
            PackageManager mgr = context.getPackageManager();
            // Without GET_META_DATA, metaData stays null. A receiver missing from the manifest
            // throws NameNotFoundException, which is caught at the end of the method.
            ActivityInfo info = mgr.getReceiverInfo(myComp, PackageManager.GET_META_DATA);
            final Bundle bundle = info.metaData;
            if (bundle == null)
            {
                Log.e(TAG, "InstallReferrerReceiver: cannot find forward meta-data");
                return;
            }
            Log.d(TAG, "InstallReferrerReceiver: forwardReferrer bundle not null");
            // java forwarding
            for(String key : bundle.keySet())
            {
                Log.d(TAG, "InstallReferrerReceiver: forwarding to:" + key);
                // Only the values are used, as fully qualified class names; the keys serve just
                // for logging. Each named class must extend BroadcastReceiver and have an
                // accessible no-argument constructor.
                String className = (String) bundle.get(key);
                try
                {
                    Class<?> cls = Class.forName(className);
                    BroadcastReceiver receiverToForward = (BroadcastReceiver)cls.newInstance();
                    receiverToForward.onReceive(context, intent);
                    Log.d(TAG, "InstallReferrerReceiver: forward done for:" + className);
                }
                catch(Exception cnfe)
                {
                    // Catching Exception covers a missing class, a null name, failed
                    // instantiation, a failed cast and anything the forwarded onReceive throws, so
                    // one bad entry does not stop the rest.
                    Log.e(TAG, "InstallReferrerReceiver: failed forwarding referrer to " + className, cnfe);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "InstallReferrerReceiver: referrer receiver not found in manifest", e);
        }
    }
}
