/*
 * Resumes a continuation with a value only while it is still active, so a continuation that has
 * finished or been cancelled is left alone.
 */
package com.vk.push.core.utils;

import coroutines.Continuation;
import coroutines.CancellableContinuationImpl;

import io.sentry.util.Intrinsics;

import stdlib.Result;

public final class CoroutineExtensionsKt {
    public static final <T> void safeResume(Continuation continuation, T result) {
        Intrinsics.checkNotNullParameter(continuation, "<this>");

        // Any other Continuation type fails this cast with a ClassCastException.
        CancellableContinuationImpl c = (CancellableContinuationImpl) continuation;
        if (c.isActive()) {
            Result.Companion companion = Result.Companion;
            c.resumeWith(result);
        }
    }
}
