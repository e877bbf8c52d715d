// Stand-in for Adjust's OAID plugin (an ads identifier service, not rebuilt). This machine has no
// OAID provider, so every read fails as it does on a phone without one.
package com.adjust.sdk.oaid;

import android.content.Context;

public final class AdjustOaid {
    public static void readOaid(Context context) {
    }

    public static void getOaid(Context context, OnOaidReadListener listener) {
        listener.onFail("no OAID provider");
    }
}
