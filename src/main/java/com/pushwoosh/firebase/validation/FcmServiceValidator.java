/*
 * Checks which service in the app's own package receives com.google.firebase.MESSAGING_EVENT and
 * logs a warning or notice when Pushwoosh messages may not reach the SDK. scheduleValidation
 * guards with a static flag: the first call sets it and hands validate to the executor, and later
 * calls return early. validateInBackground uses the SDK's background pool. checkFcmService first
 * judges the winning service: PushFcmIntentService passes, the firebase-messaging fallback gets a
 * warning, and any other class gets a notice unless it extends PushwooshFcmRouterService or a
 * Pushwoosh message was already recorded. It then warns about each other matching service that
 * loses.
 */
package com.pushwoosh.firebase.validation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pushwoosh.firebase.PushFcmIntentService;
import com.pushwoosh.firebase.PushwooshFcmRouterService;
import com.pushwoosh.internal.platform.AndroidPlatformModule;
import com.pushwoosh.internal.utils.BackgroundExecutor;
import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.repository.RegistrationPrefs;
import com.pushwoosh.repository.RepositoryModule;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FcmServiceValidator {
	public static final AtomicBoolean validationScheduled = new AtomicBoolean(false);
	public static final String fallbackServiceName = FirebaseMessagingService.class.getName();

	public static void scheduleValidation(Executor executor) {
		// compareAndSet lets only one of several concurrent callers pass. The flag is set before
		// execute, so it stays set even if the executor throws.
		if (!validationScheduled.compareAndSet(false, true)) {
			// the check runs only once
			return;
		}
		executor.execute(FcmServiceValidator::validate);
	}

	public static void validateInBackground() {
		scheduleValidation(BackgroundExecutor::executeOnPool);
	}

	public static void checkFcmService() {
		Context context = AndroidPlatformModule.getApplicationContext();
		if (context == null) {
			return;
		}
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
		// resolveService with flags 0 returns the single service Android would pick; setPackage
		// limits the search to this app's components.
		ResolveInfo winner = pm.resolveService(intent, 0);
		ServiceInfo winnerInfo = winner != null ? winner.serviceInfo : null;
		String winnerName = winnerInfo != null ? winnerInfo.name : null;

		// when no app service handles MESSAGING_EVENT, it resolves to firebase-messaging's own
		// FirebaseMessagingService and no message reaches Pushwoosh
		if (winnerName == null) {
			// With nothing resolved, the leftover scan below is skipped as well.
			return;
		}

		// Only winners other than PushFcmIntentService go through the checks below.
		if (!PushFcmIntentService.class.getName().equals(winnerName)) {
			if (fallbackServiceName.equals(winnerName)) {
				PWLog.warn("FcmServiceValidator", "No service in this app receives FCM messages for Pushwoosh: "
						+ "com.google.firebase.MESSAGING_EVENT resolves to the firebase-messaging fallback "
						+ fallbackServiceName + ". Keep com.pushwoosh.firebase.PushFcmIntentService"
						+ " in the merged manifest, or declare a service that extends "
						+ "com.pushwoosh.firebase.PushwooshFcmRouterService.");
			} else {
				boolean isRouterSubclass = false;
				try {
					// initialize=false loads the class without running its static initializers;
					// any Throwable leaves isRouterSubclass false, so the notice may still be
					// logged.
					isRouterSubclass = PushwooshFcmRouterService.class.isAssignableFrom(
							Class.forName(winnerName, false, PushwooshFcmRouterService.class.getClassLoader()));
				} catch (Throwable ignored) {
				}
				if (!isRouterSubclass) {
					// Null prefs mean no notice is logged.
					RegistrationPrefs prefs = RepositoryModule.getRegistrationPreferences();
					// only reported while no Pushwoosh message has arrived since the app was installed or last updated
					if (prefs != null && !prefs.fcmMessageReceivedSinceInstallOrUpdate().get()) {
						PWLog.info("FcmServiceValidator", "No Pushwoosh message has reached PushwooshFcmHelper since the app was "
								+ "installed or last updated. FCM messages in this app are delivered to "
								+ winnerName + ". If it already calls PushwooshFcmHelper.onMessageReceived() and "
								+ "PushwooshFcmHelper.onTokenRefresh() from its callbacks, nothing is wrong: this "
								+ "notice clears after the first Pushwoosh message arrives. Otherwise Pushwoosh "
								+ "delivery and open statistics are not collected: make " + winnerName
								+ " extend com.pushwoosh.firebase.PushwooshFcmRouterService"
								+ ", or add those calls.");
					}
				}
			}
		}

		// The list holds every matching service, the winner included, so the loop can name each
		// one that loses.
		List<ResolveInfo> candidates = pm.queryIntentServices(intent, 0);
		if (candidates == null) {
			return;
		}
		for (ResolveInfo candidate : candidates) {
			ServiceInfo candidateInfo = candidate != null ? candidate.serviceInfo : null;
			String candidateName = candidateInfo != null ? candidateInfo.name : null;
			// Unnamed entries and the winner itself are not leftovers.
			if (candidateName == null || candidateName.equals(winnerName)) {
				continue;
			}
			// firebase-messaging's own FirebaseMessagingService is not a leftover
			if (candidateName.equals(fallbackServiceName)) {
				continue;
			}
			// A losing PushFcmIntentService is not reported either.
			if (candidateName.equals(PushFcmIntentService.class.getName())) {
				continue;
			}
			// Example: com.example.MyFcm wins and com.example.OldFcm also matches, so one warning
			// names OldFcm.
			PWLog.warn("FcmServiceValidator", "FCM will not deliver messages to " + candidateName + ": " + winnerName
					+ " wins the resolution of com.google.firebase.MESSAGING_EVENT"
					+ " for this package. Remove the leftover service or give the intended one a higher"
					+ " android:priority on its intent-filter.");
		}
	}

	/**
	 * Any Throwable from checkFcmService, PackageManager errors included, is logged through
	 * PWLog.exception instead of reaching the executor thread.
	 */
	public static void validate() {
		try {
			checkFcmService();
		} catch (Throwable e) {
			PWLog.exception(e);
		}
	}
}
