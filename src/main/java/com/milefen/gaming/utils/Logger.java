/*
 * Each call writes one error entry; exception uses toString as the message and passes the
 * exception so its stack trace is logged.
 */
package com.milefen.gaming.utils;

import android.util.Log;

/**
 * Logs at error level through android.util.Log under one tag.
 */
public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    public void exception(Exception e) {
        Log.e(tag, e.toString(), e);
    }
}
