/*
 * A background WorkManager job that sends the device registration, with optional tags from its
 * input data, once the SDK has initialized. It first rejects a failed SDK state, then waits up to
 * 30 seconds for readiness and skips delivery when no push token is saved. It then calls the
 * shared DeviceRegistrar while holding its lock. The outcome is mapped to success, retry or
 * failure, with retry chosen for errors carrying no status codes and for specific HTTP statuses.
 */
package com.pushwoosh.internal.registrar;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.pushwoosh.PushwooshPlatform;
import com.pushwoosh.internal.network.NetworkException;
import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.internal.work.BasePushwooshWorker;
import com.pushwoosh.registration.DeviceRegistrar;
import com.pushwoosh.repository.RepositoryModule;
import com.pushwoosh.initialization.SdkInitState;
import com.pushwoosh.errors.HttpStatusException;

import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Delivers the push token registration request, retrying it later on transient errors.
 */
public class RegisterDeviceWorker extends BasePushwooshWorker {

    public RegisterDeviceWorker(@NonNull final Context context, @NonNull final WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @NonNull
    @Override
    protected final String getLogTag() {
        return "RegisterDeviceWorker";
    }

    @Override
    @NonNull
    public final Result doWork() {
        // SdkInitState is a shared singleton whose state field is read here and again while
        // waiting.
        final SdkInitState sdkState = SdkInitState.instance;
        // Checked before waiting, so a known failed initialization retries at once instead of
        // blocking the worker for up to 30 seconds.
        if (sdkState.state == 3) {
            PWLog.debug(this.getLogTag(), "SDK initialization failed, retrying the delivery later");
            return Result.retry();
        }

        final boolean isSdkInitialized = this.awaitSdkReady(sdkState);
        // Stopping is checked before the readiness result, so a cancelled worker reports failure
        // rather than scheduling a retry.
        if (this.isStopped()) {
            PWLog.debug(this.getLogTag(), "Worker stopped while waiting for the SDK, dropping the delivery");
            return Result.failure();
        }

        if (!isSdkInitialized) {
            PWLog.debug(this.getLogTag(), "SDK is not ready yet, retrying the delivery later");
            return Result.retry();
        }

        // An empty or missing token ends as success, so WorkManager does not keep rescheduling a
        // job with nothing to send.
        if (TextUtils.isEmpty(RepositoryModule.getRegistrationPreferences().pushToken().get())) {
            PWLog.debug(this.getLogTag(), "No push token saved, nothing to deliver");
            return Result.success();
        }

        final DeviceRegistrar deviceRegistrar = PushwooshPlatform.getInstance().deviceRegistrar();
        // May be null when the work was enqueued without a tags entry; it is passed on as is.
        final String tags = this.getInputData().getString("tags");

        final com.pushwoosh.function.Result result;
        // The registrar's lock serialises this call with other holders of the same lock, and
        // unlocking in finally releases it even if registerDevice throws.
        deviceRegistrar.lock.lock();
        try {
            result = deviceRegistrar.registerDevice(tags);
        }
        finally {
            deviceRegistrar.lock.unlock();
        }

        if (result.isSuccess()) {
            PWLog.debug(this.getLogTag(), "Token delivered on attempt " + this.getRunAttemptCount());
            return Result.success();
        }

        // The failure's exception is cast to NetworkException, and any type other than
        // HttpStatusException counts as not retryable.
        final boolean retryable = isRetryable((NetworkException) result.getException());
        PWLog.debug(this.getLogTag(),
                "Token delivery failed on attempt " + this.getRunAttemptCount() + (retryable ? ", retrying later" : ", giving up")
        );
        // Failure ends this work with no further attempts, while retry lets WorkManager run it
        // again later under its backoff policy.
        return retryable ? Result.retry() : Result.failure();
    }

    // Waits up to 30 seconds for the SDK; state 2 means ready, state 3 means initialization failed
    private boolean awaitSdkReady(@NonNull final SdkInitState sdkState) {
        // A one-shot latch released by the state callback. If the callback never fires, the loop
        // below still ends on a stop, a failed state or the deadline.
        final CountDownLatch ready = new CountDownLatch(1);
        sdkState.addCallback(ready::countDown);

        // nanoTime gives a monotonic deadline that wall clock changes do not affect.
        final long deadlineNanos = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(30000L);
        try {
            while (true) {
                // Waking every 100 ms lets the loop notice a stop request or a failed state
                // without sitting out the full timeout; about 300 such polls reach the 30 second
                // deadline.
                if (ready.await(100, TimeUnit.MILLISECONDS)) {
                    // Even after the latch opens, only state 2 counts as ready, so a callback
                    // fired on failure yields false.
                    return sdkState.state == 2;
                }
                if (this.isStopped() || sdkState.state == 3 || System.nanoTime() >= deadlineNanos) {
                    return false;
                }
            }
        }
        catch (final InterruptedException e) {
            // Restores the interrupt flag cleared by await, so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private boolean isRetryable(final NetworkException exception) {
        if (exception instanceof HttpStatusException) {
            final HttpStatusException httpStatusException = (HttpStatusException) exception;
            if (httpStatusException.apiStatus == 0 && httpStatusException.httpStatus == 0) {
                // no status codes set
                return true;
            }

            // Retries request timeout 408, too many requests 429, and server errors 500, 502, 503
            // and 504. Any other status, such as 400 or 404, gives up.
            if (httpStatusException.httpStatus == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                    || httpStatusException.httpStatus == 429
                    || httpStatusException.httpStatus == HttpURLConnection.HTTP_INTERNAL_ERROR
                    || httpStatusException.httpStatus == HttpURLConnection.HTTP_BAD_GATEWAY
                    || httpStatusException.httpStatus == HttpURLConnection.HTTP_UNAVAILABLE
                    || httpStatusException.httpStatus == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                return true;
            }
        }
        return false;
    }
}
