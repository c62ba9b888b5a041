/*
 * Stand-in for the game SDK's entry point (com.milefen.gaming.GameSDK), which no registry serves.
 * It keeps the appId in memory for the process; its ad network is stood in for by
 * canShowInterstitial, which is true once initialize has run.
 */
package com.milefen.gaming;

import android.app.Application;

public class GameSDK {
    public interface InitializeListener {
        void onFinished();
    }

    private static String appId;

    public static void initialize(Application application, String appId, String appSecret,
            InitializeListener listener) {
        GameSDK.appId = appId;
        listener.onFinished();
    }

    /** The appId given to initialize, null before it has run. */
    public static String getAppId() {
        return appId;
    }

    public static boolean canShowInterstitial() {
        return appId != null;
    }
}
