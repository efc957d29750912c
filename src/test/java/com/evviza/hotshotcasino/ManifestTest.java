/*
 * Checks under Robolectric that the app declares exactly one permission, that it is
 * signature-protected and also requested by the app, and that the C2D_MESSAGE constant in every
 * listed generated Manifest class holds that permission's name.
 */
package com.evviza.hotshotcasino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void everyC2dMessageConstantNamesTheDeclaredAndUsedPermission() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        // With exactly one declared permission, permissions[0] is the name every constant below
        // must equal.
        assertEquals(1, info.permissions.length);
        PermissionInfo declared = info.permissions[0];
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, declared.getProtection());
        assertTrue(Arrays.asList(info.requestedPermissions).contains(declared.name));

        // Each package's generated Manifest carries its own copy of the constant; if any of them
        // held another value, this loop would fail on it.
        for (String constant : new String[] {
                Manifest.permission.C2D_MESSAGE,
                com.peltabex.android.Manifest.permission.C2D_MESSAGE,
                com.peltabex.android.analytics.Manifest.permission.C2D_MESSAGE,
                com.peltabex.android.googleadvertisingid.Manifest.permission.C2D_MESSAGE,
                com.peltabex.android.googlepushservices.Manifest.permission.C2D_MESSAGE,
                com.peltabex.android.marketing.Manifest.permission.C2D_MESSAGE,
                com.peltabex.android.unitybinding.Manifest.permission.C2D_MESSAGE,
                com.peltabex.unityplugin.Manifest.permission.C2D_MESSAGE })
            assertEquals(declared.name, constant);
    }
}
