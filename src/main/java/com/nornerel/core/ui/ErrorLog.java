/*
 * Passes a tag and a message straight to Android's error-level log.
 */
package com.nornerel.core.ui;

import android.util.Log;

/** The game's error log. */
public final class ErrorLog {
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
