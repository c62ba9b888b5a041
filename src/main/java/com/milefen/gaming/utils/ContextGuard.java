/*
 * Throws IllegalArgumentException for a null Context; any other context passes without further
 * checks.
 */
package com.milefen.gaming.utils;

import android.content.Context;

public class ContextGuard {
    public static void check(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }
}
