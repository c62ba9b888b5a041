/*
 * Checks DeviceInfo against Robolectric shadows: identifiers and the model keep their first
 * reading, phone identifiers come back null on this SDK, display and storage answers follow the
 * configured device, and the SDK and zero-string checks hold their bounds.
 */
package com.milefen.gaming.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

/** DeviceInfo's caches last for the process, so each test sets the shadows before its first read. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * The Robolectric Application, whose content resolver and system services back the shadowed
     * settings and telephony values.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void identifiersAreReadOnceAndKept() {
        Settings.Secure.putString(context.getContentResolver(), "android_id", "a1b2c3");
        assertEquals("a1b2c3", DeviceInfo.getAndroidId(context));
        // Settings now holds a new value but the answer does not change, which shows the first
        // read is kept.
        Settings.Secure.putString(context.getContentResolver(), "android_id", "changed");
        assertEquals("a1b2c3", DeviceInfo.getAndroidId(context));

        // No Play Services here, and from SDK 29 on the phone identifiers are not read.
        assertNull(DeviceInfo.getAdvertisingId(context));
        // The permission is granted and both identifiers are set, so the nulls below cannot come
        // from a missing permission or an unset shadow value.
        shadowOf(context).grantPermissions("android.permission.READ_PHONE_STATE");
        TelephonyManager telephony = (TelephonyManager) context.getSystemService("phone");
        shadowOf(telephony).setDeviceId("490154203237518");
        shadowOf(telephony).setSubscriberId("310150123456789");
        assertNull(DeviceInfo.getImei(context));
        assertNull(DeviceInfo.getImsi(context));

        // A null context is rejected with IllegalArgumentException, not left to fail later with a
        // NullPointerException.
        try {
            DeviceInfo.getAndroidId(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * mdpi has density 1, so w800dp gives widthPixels 800; xlarge is the size class isLargeLayout
     * should report as large.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-xlarge-mdpi")
    public void descriptionComesFromTheDevice() {
        // The comma comes back as an underscore, and after setModel("Other") the model still reads
        // Pixel_9 because it is kept from the first read.
        ShadowBuild.setModel("Pixel,9");
        shadowOf((TelephonyManager) context.getSystemService("phone")).setNetworkOperatorName("Operator");
        assertEquals("Pixel_9", DeviceInfo.getModel(context));
        assertEquals("Operator", DeviceInfo.getNetworkOperatorName(context));
        ShadowBuild.setModel("Other");
        assertEquals("Pixel_9", DeviceInfo.getModel(context));

        // Robolectric's default locale is English, so the language is the bare code en.
        assertEquals("en", DeviceInfo.getLanguage());
        DisplayMetrics metrics = DeviceInfo.getDisplayMetrics(context);
        assertEquals(800, metrics.widthPixels);
        assertTrue(DeviceInfo.isLargeLayout(context));

        // Unlike the kept values, the storage state is read again on each call, so switching it to
        // removed flips the answer.
        ShadowEnvironment.setExternalStorageState("mounted");
        assertTrue(DeviceInfo.isExternalStorageMounted());
        ShadowEnvironment.setExternalStorageState("removed");
        assertFalse(DeviceInfo.isExternalStorageMounted());
    }

    @Test
    public void checksHoldTheirBounds() {
        // Robolectric runs SDK 35: strict includes the version itself, otherwise it is excluded.
        assertTrue(DeviceInfo.isSdkVersionAtLeast(35, true));
        assertFalse(DeviceInfo.isSdkVersionAtLeast(35, false));
        assertTrue(DeviceInfo.isSdkVersionAtLeast(34, false));
        assertFalse(DeviceInfo.isSdkVersionAtLeast(36, true));

        // Null, empty and all-zero strings count as zero; a single non-zero digit, as in 0120,
        // makes the answer false.
        assertTrue(DeviceInfo.isEmptyOrZero(null));
        assertTrue(DeviceInfo.isEmptyOrZero(""));
        assertTrue(DeviceInfo.isEmptyOrZero("000"));
        assertFalse(DeviceInfo.isEmptyOrZero("0120"));
    }
}
