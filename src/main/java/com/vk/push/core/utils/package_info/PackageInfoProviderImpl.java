/*
 * Identifies the app behind a caller's UID and returns an AppInfo that pairs its package name with
 * its signing key. The PackageManager first turns the UID into a package name, and that name is
 * then used to look up the signature, so the two steps must run in this order.
 */
package com.vk.push.core.utils.package_info;

import android.content.Context;

import com.vk.push.common.AppInfo;
import com.vk.push.core.utils.PackageExtenstionsKt;

import text.StringsKt;

import io.sentry.util.Intrinsics;

public final class PackageInfoProviderImpl implements PackageInfoProvider {
    public final Context context;

    public PackageInfoProviderImpl(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public AppInfo getPackageInfo(int callingUid) {
        String nameForUid = getContext().getPackageManager().getNameForUid(callingUid);
        // A null or blank name stops the lookup before the signature step.
        if (nameForUid == null || StringsKt.isBlank(nameForUid)) {
            throw new IllegalStateException("Could not retrieve caller package name".toString());
        }

        String applicationSignature = PackageExtenstionsKt.getApplicationSignature(getContext(), nameForUid);
        // Both failures throw an IllegalStateException instead of returning a partly filled
        // AppInfo.
        if (applicationSignature == null || StringsKt.isBlank(applicationSignature)) {
            throw new IllegalStateException("Could not retrieve caller pub key".toString());
        }
        return new AppInfo(nameForUid, applicationSignature);
    }

}
