// Stand-in for the Adjust attribution SDK (an attribution/ads service, not rebuilt): takes the deep
// link and sends it nowhere.
package com.adjust.sdk;

import android.content.Context;

public final class Adjust {
    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
    }
}
