/*
 * A Context extension that rejects a null context and then gets its package manager.
 */
package com.vk.push.core.utils;

import android.content.Context;

import io.sentry.util.Intrinsics;

public final class ContextExtensionsKt {

    public static final <T> void setComponentEnabled(Context context, boolean enabled) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        context.getPackageManager();
        Intrinsics.fail();
        throw null;
    }
}
