/*
 * Delivers an AIDL result to an AsyncCallback, and if the callback throws a RemoteException,
 * passes it to a handler supplied by the caller.
 */
package com.vk.push.core.utils;

import android.os.Parcelable;
import android.os.RemoteException;

import com.vk.push.core.base.AidlResult;
import com.vk.push.core.base.AsyncCallback;

import io.sentry.util.Intrinsics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AidlExtensionsKt {

    public static final <T extends Parcelable> void safeOnResult(
            AsyncCallback asyncCallback,
            AidlResult<T> result,
            Function1<? super RemoteException, Unit> onRemoteErrorAction
    ) {
        Intrinsics.checkNotNullParameter(asyncCallback, "<this>");
        Intrinsics.checkNotNullParameter(result, "result");
        Intrinsics.checkNotNullParameter(onRemoteErrorAction, "onRemoteErrorAction");

        try {
            // Only RemoteException is caught here. Any other exception from onResult still reaches
            // the caller.
            asyncCallback.onResult(result);
        } catch (RemoteException e) {
            onRemoteErrorAction.invoke(e);
        }
    }
}
