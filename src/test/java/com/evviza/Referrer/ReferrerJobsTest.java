/*
 * Robolectric tests for the referrer path. A referrer can come from a launch link, a new intent or
 * the INSTALL_REFERRER broadcast. Each test checks that the referrer is saved in two
 * SharedPreferences files, appears as a logged UnitySendMessage, and is forwarded to the receivers
 * named in InstallReferrerReceiver's meta-data. The helpers launch the activity, register
 * meta-data, send and deliver broadcasts, and read ShadowLog. setUp clears the static Unity
 * activity and Recorder's static list, so every test starts with no activity and no received
 * intents.
 */
package com.evviza.Referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReferrerJobsTest {

    /** A forward target, as another SDK's receiver named in the merged manifest would be. */
    public static class Recorder extends BroadcastReceiver {
        /**
         * The list is static so every Recorder the framework creates appends to the same list;
         * setUp empties it before each test.
         */
        static final List<Intent> received = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    }

    /**
     * This target throws from onReceive, to show that one failing target does not stop the
     * forwarding loop.
     */
    public static class Failing extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            throw new IllegalStateException("broken target");
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A test that never launches therefore runs with no Unity activity, which the
        // quiet-broadcast test depends on.
        UnityPlayer.currentActivity = null;
        Recorder.received.clear();
    }

    /**
     * Reads the "Referrer" key from the preferences file named by the package plus suffix; it
     * returns null when nothing was saved there.
     */
    private String saved(String suffix) {
        return app.getSharedPreferences(app.getPackageName() + suffix, Context.MODE_PRIVATE)
                .getString("Referrer", null);
    }

    /**
     * The same value must be in both files: the ".v2.playerprefs" file and the one named by the
     * package alone.
     */
    private void assertSaved(String referrer) {
        assertEquals(referrer, saved(".v2.playerprefs"));
        assertEquals(referrer, saved(""));
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /**
     * Keeps only the Unity-tagged lines that record a UnitySendMessage, in order, so tests can
     * count and index the sends.
     */
    private static List<String> sent() {
        List<String> messages = logs("Unity");
        messages.removeIf(m -> !m.startsWith("UnitySendMessage"));
        return messages;
    }

    /**
     * setup() runs create, start and resume, so the activity has handled the intent's referrer by
     * the time this returns.
     */
    private ActivityController<MyUnityPlayerNativeActivity> launch(Intent intent) {
        intent.setClass(app, MyUnityPlayerNativeActivity.class);
        return Robolectric.buildActivity(MyUnityPlayerNativeActivity.class, intent).setup();
    }

    private static Intent open(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Arguments alternate between a meta-data key and a receiver class name; for example,
     * ("target", Recorder) makes one entry. An odd count throws at keysAndClasses[i + 1]. The
     * entry is registered under InstallReferrerReceiver, so the package manager returns this
     * meta-data for it.
     */
    private void forwardTo(String... keysAndClasses) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = InstallReferrerReceiver.class.getName();
        info.metaData = new Bundle();
        for (int i = 0; i < keysAndClasses.length; i += 2)
            info.metaData.putString(keysAndClasses[i], keysAndClasses[i + 1]);
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);
    }

    /**
     * Robolectric delivers broadcasts on the main looper, so idle() must run before the asserts or
     * nothing would have been received yet; the intent is returned so the forwarded copy can be
     * compared with it.
     */
    private Intent broadcast(String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", referrer);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    @Test
    public void launchSavesAndSendsTheUriReferrerAfterHookingTeakAndUnity() {
        // The %3D in the query decodes to =, so the value saved and sent is utm_source=ads.
        launch(open("casino://open?referrer=utm_source%3Dads"));

        assertSaved("utm_source=ads");
        assertEquals(List.of("UnitySendMessage Services.OnReferrerReceived(utm_source=ads)"), sent());
        String name = MyUnityPlayerNativeActivity.class.getName();
        // Collects the Teak lines and the UnityPlayer-created line, so the test can check that
        // these hooks run in that order before the referrer is handled.
        List<String> order = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.equals("Teak") || item.msg.startsWith("UnityPlayer created"))
                order.add(item.msg);
        assertEquals(List.of("onCreate " + name, "UnityPlayer created for " + name, "TeakUnity initialize"), order);
    }

    @Test
    public void newIntentReplacesTheStoredIntentAndReferrer() {
        ActivityController<MyUnityPlayerNativeActivity> controller = launch(open("casino://open?referrer=first"));
        Intent next = open("casino://open?referrer=second");

        controller.newIntent(next);

        assertSame(next, controller.get().getIntent());
        assertSaved("second");
        // Index 1, because the launch intent's "first" was sent at index 0.
        assertEquals("UnitySendMessage Services.OnReferrerReceived(second)", sent().get(1));
    }

    @Test
    public void activityResultReachesTeak() {
        MyUnityPlayerNativeActivity activity = launch(new Intent()).get();
        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 7);

        // Delivers RESULT_OK, whose value is -1, for request code 7; the Teak log line therefore
        // reads "onActivityResult 7 -1".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());

        assertTrue(logs("Teak").contains("onActivityResult 7 -1"));
    }

    @Test
    public void installReferrerBroadcastIsSavedSentAndForwarded() {
        launch(new Intent());
        forwardTo("target", Recorder.class.getName());

        Intent intent = broadcast("utm_source=store");

        assertSaved("utm_source=store");
        assertEquals(List.of("UnitySendMessage Services.OnReferrerReceived(utm_source=store)"), sent());
        assertEquals(1, Recorder.received.size());
        // filterEquals ignores extras, so the forwarded referrer extra is checked on its own in
        // the next assert.
        assertTrue(intent.filterEquals(Recorder.received.get(0)));
        assertEquals("utm_source=store", Recorder.received.get(0).getStringExtra("referrer"));
    }

    @Test
    public void extraWinsOverUriAnEmptyExtraFallsBackAndNoReferrerChangesNothing() {
        // A link with no referrer parameter leaves both preference files empty and sends nothing.
        ActivityController<MyUnityPlayerNativeActivity> controller = launch(open("casino://open?other=1"));
        assertNull(saved(".v2.playerprefs"));
        assertNull(saved(""));

        // When both are present, the extra "extra" wins over the URI's "uri".
        controller.newIntent(open("casino://open?referrer=uri").putExtra("referrer", "extra"));
        assertSaved("extra");
        // An empty extra counts as absent, so the URI's "uri2" is used.
        controller.newIntent(open("casino://open?referrer=uri2").putExtra("referrer", ""));
        assertSaved("uri2");
        // Only two sends happened, because the first launch had no referrer and sent nothing.
        assertEquals(2, sent().size());
    }

    @Test
    public void withoutUnityActivityOrMetaDataTheReferrerIsOnlySaved() {
        // There is no launch and no forwardTo, so there is no Unity activity and no meta-data: the
        // receiver only saves the referrer and logs the missing meta-data.
        broadcast("quiet");

        assertSaved("quiet");
        assertTrue(sent().isEmpty());
        assertTrue(Recorder.received.isEmpty());
        assertTrue(logs("AndroidReferrer").contains("InstallReferrerReceiver: cannot find forward meta-data"));
    }

    @Test
    public void failingForwardTargetsAreLoggedAndTheNextStillRuns() {
        // Keys "a", "b", "c" hash in that order, so the failing targets run first.
        forwardTo("a", "com.example.Missing", "b", Failing.class.getName(), "c", Recorder.class.getName());

        broadcast("kept");

        assertSaved("kept");
        assertEquals(1, Recorder.received.size());
        List<String> errors = logs("AndroidReferrer");
        assertTrue(errors.contains("InstallReferrerReceiver: failed forwarding referrer to com.example.Missing"));
        assertTrue(errors.contains("InstallReferrerReceiver: failed forwarding referrer to " + Failing.class.getName()));
    }
}
