/*
 * Runs the helper through one game session in order, before and after initialize, and prints every
 * direct answer and callback to standard output. Nothing is asserted, so it shows the JSON each
 * callback carries rather than checking it. The listener reuses the test Recorder, overriding on
 * so callbacks are printed instead of collected.
 */
package com.welvatra;

import android.app.Application;
import android.util.DisplayMetrics;

import com.milefen.gaming.utils.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Unity game's part, which does not run here: creates the helper as the game does,
 * listens as the game's AndroidJavaProxy would, and calls each method by name.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        RedEnvelopeHelper helper = new RedEnvelopeHelper(application, application);
        // Prints each callback's name and JSON on one line.
        RedEnvelopeListener listener = new RedEnvelopeHelperTest.Recorder() {
            @Override
            void on(String name, String json) {
                print(name, json);
            }
        };

        // Printed before initialize, when it reads false; the login that follows only logs its
        // failure because no listener is set yet.
        print("canShowInterstitial", helper.canShowInterstitial());
        helper.RedEnvelopeToolsLogin();
        helper.initialize("demo-app", "demo-secret", listener);
        print("canShowInterstitial", helper.canShowInterstitial());
        helper.RedEnvelopeToolsLogin();
        // demo-app matches the appId just initialized, so these claims are accepted.
        helper.claimRedEnvelope(0, 60, "demo-app");
        helper.claimMultipleRedEnvelope(1, 3, "demo-app");
        print("hasUnopenedRedEnvelope", helper.hasUnopenedRedEnvelope());
        helper.openRedEnvelope(0);
        // Doubles what was just opened, at least 60, so the balance holds at least 120 by the time
        // the withdrawal of 100 is applied.
        helper.doubleRedEnvelope(0);
        helper.openRedEnvelope(1);
        print("getAccountBalance", helper.getAccountBalance());
        print("isEnabled", helper.isEnabled());
        helper.applyForWithdrawal("player@example.com", "Test Player", "hash", 1234);
        helper.getAllWithdrawalRecords();

        print("getLanguage", DeviceInfo.getLanguage());
        print("getModel", DeviceInfo.getModel(application));
        print("getAndroidId", DeviceInfo.getAndroidId(application));
        DisplayMetrics metrics = DeviceInfo.getDisplayMetrics(application);
        print("getDisplayMetrics", metrics.widthPixels + "x" + metrics.heightPixels);
    }

    /**
     * Concatenation prints a null value as the word null, so an unavailable identifier still gets
     * its line.
     */
    private static void print(String name, Object value) {
        System.out.println(name + " " + value);
    }
}
