/*
 * Turns the next registration success or error event on the EventBus into one Result for a
 * Callback. subscribe registers both handlers. Whichever handler fires first drops both
 * subscriptions and passes the event data, or a RegisterForPushNotificationsException built from
 * it, to the callback.
 */
package com.pushwoosh.registration;

import com.pushwoosh.exception.RegisterForPushNotificationsException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.event.EventBus;
import com.pushwoosh.internal.event.Subscription;
import com.pushwoosh.notification.event.RegistrationErrorEvent;
import com.pushwoosh.notification.event.RegistrationSuccessEvent;

public final class RegistrationResultListener {
	public final Callback callback;
	public Subscription successSubscription;
	public Subscription errorSubscription;

	public RegistrationResultListener(Callback callback) {
		this.callback = callback;
	}

	/**
	 * A listener that never subscribes never reaches its callback; call this before the events are
	 * posted.
	 */
	public void subscribe() {
		successSubscription = EventBus.subscribe(RegistrationSuccessEvent.class, this::onRegistrationSuccess);
		errorSubscription = EventBus.subscribe(RegistrationErrorEvent.class, this::onRegistrationError);
	}

	public void onRegistrationSuccess(RegistrationSuccessEvent event) {
		if (successSubscription != null) {
			successSubscription.unsubscribe();
		}
		if (errorSubscription != null) {
			errorSubscription.unsubscribe();
		}
		// Both subscriptions are dropped before the callback, so a later error event cannot invoke
		// it again.
		callback.process(Result.fromData(event.getData()));
	}

	public void onRegistrationError(RegistrationErrorEvent event) {
		if (successSubscription != null) {
			successSubscription.unsubscribe();
		}
		if (errorSubscription != null) {
			errorSubscription.unsubscribe();
		}
		callback.process(Result.fromException(new RegisterForPushNotificationsException(event.getData())));
	}
}
