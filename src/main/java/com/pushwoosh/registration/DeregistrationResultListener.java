/*
 * Turns the next deregistration success or error event on the EventBus into one Result for a
 * Callback. subscribe registers both handlers. Whichever handler fires first drops both
 * subscriptions, clears the static instance and passes the event data, or an
 * UnregisterForPushNotificationException built from it, to the callback.
 */
package com.pushwoosh.registration;

import com.pushwoosh.exception.UnregisterForPushNotificationException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.event.EventBus;
import com.pushwoosh.internal.event.Subscription;
import com.pushwoosh.notification.event.DeregistrationErrorEvent;
import com.pushwoosh.notification.event.DeregistrationSuccessEvent;

public final class DeregistrationResultListener {
	public final Callback callback;
	public Subscription successSubscription;
	public Subscription errorSubscription;

	/**
	 * Static slot for the listener of a pending deregistration; both handlers reset it to null.
	 */
	public static DeregistrationResultListener instance;

	public DeregistrationResultListener(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Until this runs, both subscriptions are null and no handler is called.
	 */
	public void subscribe() {
		successSubscription = EventBus.subscribe(DeregistrationSuccessEvent.class, this::onDeregistrationSuccess);
		errorSubscription = EventBus.subscribe(DeregistrationErrorEvent.class, this::onDeregistrationError);
	}

	public void onDeregistrationSuccess(DeregistrationSuccessEvent event) {
		if (successSubscription != null) {
			successSubscription.unsubscribe();
		}
		if (errorSubscription != null) {
			errorSubscription.unsubscribe();
		}
		// the deregistration has resolved, release the shared listener
		instance = null;
		// Both subscriptions are dropped before the callback, so a later event cannot invoke it a
		// second time.
		callback.process(Result.fromData(event.getData()));
	}

	public void onDeregistrationError(DeregistrationErrorEvent event) {
		if (successSubscription != null) {
			successSubscription.unsubscribe();
		}
		if (errorSubscription != null) {
			errorSubscription.unsubscribe();
		}
		instance = null;
		callback.process(Result.fromException(new UnregisterForPushNotificationException(event.getData())));
	}
}
