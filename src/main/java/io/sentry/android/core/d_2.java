package io.sentry.android.core;

import android.util.Log;

/** The game's error log (the app's own class, not Sentry's). */
public final class d_2 {
    public static void c(String tag, String message) {
        Log.e(tag, message);
    }
}
