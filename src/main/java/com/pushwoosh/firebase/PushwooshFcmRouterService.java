package com.pushwoosh.firebase;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pushwoosh.internal.utils.PWLog;

// Base for an app's own FCM service: Pushwoosh messages and every new token are passed to
// PushwooshFcmHelper, all other messages go to onAppMessageReceived. The FCM callbacks are final;
// the app-facing extension points are the protected onApp* methods below.
public abstract class PushwooshFcmRouterService extends FirebaseMessagingService {
	/**
	 * Pushwoosh messages never reach onAppMessageReceived. A failure inside the helper is logged
	 * and swallowed, so the FCM callback itself does not throw.
	 */
	private static final String TAG = "PushwooshFcmRouterService";

	@Override
	@SuppressWarnings("deprecation")
	public final void onMessageReceived(@NonNull RemoteMessage message) {
		super.onMessageReceived(message);
		if (PushwooshFcmHelper.isPushwooshMessage(message)) {
			try {
				PushwooshFcmHelper.onMessageReceived(getApplicationContext(), message);
			} catch (Exception e) {
				PWLog.error(TAG, "Failed to handle Pushwoosh message", e);
			}
		} else {
			onAppMessageReceived(message);
		}
	}

	/**
	 * This is final and only delegates, so a subclass cannot intercept intents before the routing
	 * in onMessageReceived.
	 */
	@Override
	public final void handleIntent(android.content.Intent intent) {
		super.handleIntent(intent);
	}

	@Override
	public final void onNewToken(@NonNull String token) {
		super.onNewToken(token);
		try {
			PushwooshFcmHelper.onTokenRefresh(token);
		} catch (Exception e) {
			PWLog.error(TAG, "Failed to handle new token", e);
		}
		// This runs even when the Pushwoosh token handling throws, because that exception is
		// caught above.
		onAppTokenRefresh(token);
	}

	/**
	 * Called for FCM messages that are not Pushwoosh messages.
	 */
	protected abstract void onAppMessageReceived(@NonNull RemoteMessage message);

	/**
	 * Called after every new FCM token has been passed to Pushwoosh. Optional, defaults to a no-op.
	 */
	protected void onAppTokenRefresh(@NonNull String token) {
	}
}
