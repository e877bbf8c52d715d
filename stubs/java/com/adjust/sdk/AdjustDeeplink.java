// Stand-in for the Adjust attribution SDK (an attribution/ads service, not rebuilt): a deep link.
package com.adjust.sdk;

import android.net.Uri;

public final class AdjustDeeplink {
    public final Uri deeplink;

    public AdjustDeeplink(Uri deeplink) {
        this.deeplink = deeplink;
    }
}
