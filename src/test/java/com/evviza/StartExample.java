/*
 * Runs one printed walk-through under Robolectric. An activity is launched from a referrer link,
 * and the INSTALL_REFERRER broadcast is forwarded to another SDK's receiver. Billing calls are
 * answered through a proxy that prints every callback, and an object is written into a Parcel with
 * SafeLanreTor, then dumped as hex ints. Billing reuses the launched activity, so the launch must
 * come first. ShadowLog is streamed to stdout so the code's own log lines appear between the
 * printed headings.
 */
package com.evviza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.android.billingclient.api.PlayStore;
import com.evviza.Referrer.InstallReferrerReceiver;
import com.evviza.Referrer.MyUnityPlayerNativeActivity;
import com.renridor.iap.GooglePlayBilling;
import com.renridor.iap.GooglePlayBillingProxy;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import lanretor.SafeLanreTor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example: does the hosts' part (Android, the game's scripts, a parcel writer) and
 * prints what happens. Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /** Another SDK's receiver, to which the install referrer is forwarded. */
    public static class OtherSdkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("OtherSdkReceiver got referrer " + intent.getStringExtra("referrer"));
        }
    }

    @Test
    public void run() {
        // Streams android.util.Log calls to stdout, so the activity's and receiver's own logging
        // shows among the headings.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        System.out.println("== Android launches the app from a link with a referrer");
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("casino://open?referrer=utm_source%3Dlink"))
                .setClass(app, MyUnityPlayerNativeActivity.class);
        Activity activity = Robolectric.buildActivity(MyUnityPlayerNativeActivity.class, launch).setup().get();

        System.out.println("== The store's INSTALL_REFERRER broadcast reaches the manifest's receiver");
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = InstallReferrerReceiver.class.getName();
        info.metaData = new Bundle();
        info.metaData.putString("other_sdk", OtherSdkReceiver.class.getName());
        // Registers InstallReferrerReceiver with meta-data that names OtherSdkReceiver, so the
        // receiver finds a forward target.
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=store"));
        // Broadcasts are delivered on the main looper; idle() runs them before the saved value is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Saved referrer: " + app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs",
                Context.MODE_PRIVATE).getString("Referrer", null));

        System.out.println("== The game's scripts call GooglePlayBilling");
        // Adds products to the in-memory store that InitializeProducts queries; prices are in
        // micros, so 990000 stands for 0.99.
        PlayStore.addProduct("coins_100", "$0.99", 990000L, "USD");
        PlayStore.addProduct("coins_500", "$3.99", 3990000L, "USD");
        // A dynamic proxy implements every callback by printing its name and arguments; returning
        // null suits the interface's void methods.
        GooglePlayBillingProxy proxy = (GooglePlayBillingProxy) Proxy.newProxyInstance(
                GooglePlayBillingProxy.class.getClassLoader(), new Class<?>[] { GooglePlayBillingProxy.class },
                (self, method, args) -> {
                    System.out.println("proxy." + method.getName() + Arrays.toString(args));
                    return null;
                });
        // As in the billing tests, the last argument turns logging on, so OnLog lines are printed
        // too.
        GooglePlayBilling.Initialize(activity, activity, proxy, true);
        GooglePlayBilling.InitializeProducts("coins_100,coins_500");
        GooglePlayBilling.InitiatePurchase("coins_100");
        GooglePlayBilling.GetPendingPurchases();

        System.out.println("== A caller writes an object into a parcel with SafeLanreTor");
        Parcel parcel = Parcel.obtain();
        // The position returned here is needed by finishObjectHeader, which fills in the byte
        // length of everything written in between.
        int header = SafeLanreTor.beginObjectHeader(parcel);
        SafeLanreTor.writeInt(parcel, 2, 42);
        SafeLanreTor.writeBoolean(parcel, 3, true);
        SafeLanreTor.writeIntArray(parcel, 4, new int[] { 7, 8 }, false);
        // A null with true still writes a header of size zero, the single int 0x00000005, as the
        // parcel tests show for other fields.
        SafeLanreTor.writeFloatObject(parcel, 5, null, true);
        SafeLanreTor.finishObjectHeader(parcel, header);
        // Rewinds the parcel so reading starts at the first int.
        parcel.setDataPosition(0);
        StringBuilder ints = new StringBuilder("Parcel ints:");
        // Each field header holds the field id in the low 16 bits and the byte size in the high
        // 16, or 0xffff there with the length in the next int.
        while (parcel.dataAvail() > 0)
            ints.append(String.format(" 0x%08x", parcel.readInt()));
        System.out.println(ints);
        parcel.recycle();
    }
}
