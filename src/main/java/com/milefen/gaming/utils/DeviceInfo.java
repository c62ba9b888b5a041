/*
 * Reads device and locale properties and caches most of them in static fields, so a value found
 * once is not fetched from the system again in the same process. Each getter that takes a Context,
 * except getDisplayMetrics, first passes it to ContextGuard.check. Lookups that fail are logged or
 * swallowed and leave their cache unset, so a later call tries again; isLargeLayout is the
 * exception and caches false. The caches are plain statics with no locking, so concurrent first
 * calls may each query the system.
 */
package com.milefen.gaming.utils;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceInfo {
    /**
     * Each cache stays null until a lookup yields a value, so null after a call means the value
     * was unavailable.
     */
    private static String advertisingId;
    private static String androidId;
    private static String imei;
    private static String imsi;
    private static Boolean largeLayout;
    private static String model;
    private static String networkOperatorName;
    private static Logger logger = new Logger(DeviceInfo.class.getSimpleName());
    /**
     * Volatile so a metrics object assigned by one thread is seen fully built by others; threads
     * racing on the first call each build one and the last write wins.
     */
    private static volatile DisplayMetrics displayMetrics = null;

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAdvertisingId(Context context) {
        ContextGuard.check(context);
        // Strict makes this a >= test, so API level 9 itself qualifies; any reflection failure,
        // including Play Services being absent, is swallowed and leaves the cache null for a
        // retry.
        if (advertisingId == null && isSdkVersionAtLeast(Build.VERSION_CODES.GINGERBREAD, true)) {
            try {
                // Resolved by reflection so that Play Services stays optional
                Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Object info = clientClass.getMethod("getAdvertisingIdInfo", Context.class).invoke(clientClass.newInstance(), context);
                // String.valueOf turns a null id into the text "null", which is then cached like
                // any other id.
                advertisingId = String.valueOf(info.getClass().getMethod("getId").invoke(info));
            } catch (Exception e) {
            }
        }
        return advertisingId;
    }

    /**
     * With strict the current level may equal version, without it the level must exceed it: on API
     * 28 a version of 28 passes only when strict is true.
     */
    public static boolean isSdkVersionAtLeast(int version, boolean strict) {
        return strict ? Build.VERSION.SDK_INT >= version : Build.VERSION.SDK_INT > version;
    }

    /**
     * Matches null, empty text or text made only of zeros: "000" passes, "0100" does not.
     */
    public static boolean isEmptyOrZero(String value) {
        return value == null || value.equals("") || value.matches("^0*$");
    }

    public static String getAndroidId(Context context) {
        ContextGuard.check(context);
        try {
            if (androidId == null) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            logger.error("Failed to get android ID.");
            logger.exception(e);
        }
        return androidId;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getNetworkOperatorName(Context context) {
        ContextGuard.check(context);
        try {
            if (networkOperatorName == null) {
                networkOperatorName = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            }
        } catch (Exception e) {
            logger.exception(e);
        }
        return networkOperatorName;
    }

    public static String getModel(Context context) {
        ContextGuard.check(context);
        // Commas become underscores, so "A,B" is stored as "A_B"; an empty model leaves the cache
        // null and null is returned.
        if (model == null && Build.MODEL.length() > 0) {
            model = Build.MODEL.replace(",", "_");
        }
        return model;
    }

    /**
     * No ContextGuard check here; the first call's metrics are kept for the process, so a later
     * rotation or display change is not reflected.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (displayMetrics == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            displayMetrics = dm;
        }
        return displayMetrics;
    }

    public static String getImei(Context context) {
        ContextGuard.check(context);
        // Read only below API 29 and with READ_PHONE_STATE granted; otherwise the cached value,
        // possibly null, is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                // Unlike the IMSI, the IMEI is asked for again while the cache is null, empty or
                // all zeros, so a reply such as "0000" is not kept as final.
                if (isEmptyOrZero(imei)) {
                    imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                }
            } catch (Exception e) {
                logger.error("Failed to get IMEI.");
            }
        }
        return imei;
    }

    public static String getImsi(Context context) {
        ContextGuard.check(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                if (imsi == null) {
                    imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
                }
            } catch (Exception e) {
                logger.error("Failed to get IMSI.");
            }
        }
        return imsi;
    }

    public static Boolean isLargeLayout(Context context) {
        ContextGuard.check(context);
        if (largeLayout != null) {
            return largeLayout;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Configuration config = context.getResources().getConfiguration();
                Method m = config.getClass().getMethod("isLayoutSizeAtLeast", Integer.TYPE);
                // Only extra-large screens count.
                largeLayout = (Boolean) m.invoke(config, Configuration.SCREENLAYOUT_SIZE_XLARGE);
            }
        } catch (Exception e) {
            logger.exception(e);
        }
        // Below API 11 or after a failed reflective call the answer is fixed at false and cached,
        // so it is never retried.
        if (largeLayout == null) {
            largeLayout = false;
        }
        return largeLayout;
    }
}
