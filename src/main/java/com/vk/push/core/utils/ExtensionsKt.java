/*
 * Creates a child logger whose tag is the runtime simple class name of the given object.
 */
package com.vk.push.core.utils;

import com.vk.push.common.Logger;

import io.sentry.util.Intrinsics;

public final class ExtensionsKt {

    public static final Logger createLogger(Logger logger, Object any) {
        Intrinsics.checkNotNullParameter(logger, "<this>");
        Intrinsics.checkNotNullParameter(any, "any");

        // For example, passing a PackageInfoProviderImpl instance gives the tag
        // "PackageInfoProviderImpl".
        return logger.createLogger(any.getClass().getSimpleName());
    }
}
