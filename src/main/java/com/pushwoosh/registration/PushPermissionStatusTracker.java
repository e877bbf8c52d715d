/*
 * Classifies notification permission as granted_explicit, granted_default, denied or
 * not_determined, using the system setting plus flags kept in RegistrationPrefs. When that class
 * changes, it asks the DeviceRegistrar to update the registration. onPermissionResult records a
 * prompt outcome into those flags under the class lock, then trackPermissionStatus passes
 * updateIfChanged to SdkInitState.runWhenInitialized. updateIfChanged compares the current class
 * with the last value sent and with the value of an update in flight, so the same change is not
 * sent twice while its update runs.
 */
package com.pushwoosh.registration;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pushwoosh.PushwooshPlatform;
import com.pushwoosh.device.DeviceRegistrar;
import com.pushwoosh.init.SdkInitState;
import com.pushwoosh.internal.platform.AndroidPlatformModule;
import com.pushwoosh.internal.utils.NotificationPermissionActivity;
import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.repository.RegistrationPrefs;
import com.pushwoosh.repository.RepositoryModule;

import java.util.concurrent.atomic.AtomicReference;

public abstract class PushPermissionStatusTracker {
	/**
	 * Status of the update in flight, or null. getAndSet stores it before an update starts, and
	 * the completion callback clears it only if it still holds that status.
	 */
	public static final AtomicReference<String> lastPermissionStatus = new AtomicReference<>(null);

	public static void trackPermissionStatus() {
		SdkInitState.instance.runWhenInitialized(PushPermissionStatusTracker::updateIfChanged);
	}

	/**
	 * Returns without action when the platform or prefs are missing; a null context leaves
	 * currentStatus null, which also blocks the update.
	 */
	public static void updateIfChanged() {
		PushwooshPlatform platform = PushwooshPlatform.getInstance();
		if (platform == null) {
			return;
		}
		DeviceRegistrar deviceRegistrar = platform.deviceRegistrar();
		RegistrationPrefs prefs = RepositoryModule.getRegistrationPreferences();
		if (prefs == null) {
			return;
		}
		String lastSentStatus = prefs.pushPermissionLastSent().get();
		Context context = AndroidPlatformModule.getApplicationContext();
		String currentStatus = null;
		if (context != null) {
			currentStatus = getPermissionStatus(context, false);
		}
		// Example: last sent "not_determined", now "granted_default", nothing in flight. getAndSet
		// stores granted_default and returns null, so the update runs. A second call before
		// completion gets granted_default back and stops. Nothing is sent until some status has
		// been sent once.
		if (!TextUtils.isEmpty(lastSentStatus)
			&& currentStatus != null
			&& !currentStatus.equals(lastSentStatus)
			&& !currentStatus.equals(lastPermissionStatus.getAndSet(currentStatus))) {
			PWLog.debug("PushPermissionStatusTracker",
				"Push permission status changed to " + currentStatus + ", updating registration");
			final String statusSnapshot = currentStatus;
			// compareAndSet leaves a newer in-flight status in place if one replaced this one
			// meanwhile.
			deviceRegistrar.updateRegistration(() -> lastPermissionStatus.compareAndSet(statusSnapshot, null));
		}
	}

	public static void onPermissionResult(NotificationPermissionActivity activity, final boolean granted) {
		final boolean shouldShowRationale = shouldShowRationale(activity);
		synchronized (PushPermissionStatusTracker.class) {
			final RegistrationPrefs prefs = RepositoryModule.getRegistrationPreferences();
			if (prefs == null) {
				return;
			}

			int apiLevel = android.os.Build.VERSION.SDK_INT;
			int targetSdk = activity.getApplicationInfo().targetSdkVersion;

			// a prompt result counts as the first observation: not granted
			if (prefs.pushPermissionFirstObservedGranted().get() == -1) {
				prefs.pushPermissionFirstObservedGranted().set(0);
			}

			// on Android 13+ a refusal without rationale shown or seen is not yet counted as the user's denial
			boolean promptPending = apiLevel >= Build.VERSION_CODES.TIRAMISU && (targetSdk >= 33)
				&& !shouldShowRationale && !prefs.pushPermissionRationaleSeen().get();

			// Example: Android 13, target 33, refused, no rationale now or before. promptPending
			// is true, so the refusal is not stored as a denial. With a rationale seen earlier, it
			// would be.
			boolean userDenied = !granted && !promptPending;
			if (userDenied) {
				prefs.hasUserDeniedNotificationPermission().set(true);
			}

			// permission granted through the SDK prompt
			boolean firstObservedGranted = prefs.pushPermissionFirstObservedGranted().get() == 1;
			// A still-unset first observation was just set to 0 above, so a grant from the very
			// first prompt counts as via the SDK prompt. A permission already granted when first
			// observed (1) never counts.
			if (granted && !firstObservedGranted && apiLevel >= Build.VERSION_CODES.TIRAMISU && targetSdk >= 33) {
				prefs.pushPermissionGrantedViaSdkPrompt().set(true);
			}

			// The returned status is only logged, but the call also updates the stored everGranted
			// and rationaleSeen flags.
			String status = getPermissionStatus(activity, targetSdk >= 33 && shouldShowRationale);
			PWLog.debug("PushPermissionStatusTracker", "Permission prompt result: " + status + ", denied by user: " + userDenied);
		}
		// Runs after the synchronized block, so the change check happens outside the lock held
		// above.
		trackPermissionStatus();
	}

	/**
	 * Static synchronized, so it shares the class lock with onPermissionResult. It returns null
	 * when prefs are missing or the system call throws, and updateIfChanged treats null as no
	 * change. The first-observation, everGranted and rationaleSeen flags are only ever set here,
	 * never cleared.
	 */
	public static synchronized String getPermissionStatus(Context context, boolean shouldShowRationale) {
		final RegistrationPrefs prefs = RepositoryModule.getRegistrationPreferences();
		if (prefs == null) {
			return null;
		}

		boolean isGranted;
		try {
			isGranted = NotificationManagerCompat.from(context).areNotificationsEnabled();
		} catch (Exception ex) {
			PWLog.error("PushPermissionStatusTracker", "Failed to read notification permission", ex);
			return null;
		}

		if (prefs.pushPermissionFirstObservedGranted().get() == -1) {
			prefs.pushPermissionFirstObservedGranted().set(isGranted ? 1 : 0);
		}

		if (isGranted && !prefs.pushPermissionEverGranted().get()) {
			prefs.pushPermissionEverGranted().set(true);
		}
		if (shouldShowRationale && !prefs.pushPermissionRationaleSeen().get()) {
			prefs.pushPermissionRationaleSeen().set(true);
		}

		int apiLevel = android.os.Build.VERSION.SDK_INT;
		int targetSdk = context.getApplicationInfo().targetSdkVersion;
		boolean grantedViaAppPrompt = prefs.pushPermissionGrantedViaSdkPrompt().get();
		boolean ever = prefs.pushPermissionEverGranted().get();
		boolean rationale = prefs.pushPermissionRationaleSeen().get();

		// Explicit needs the SDK prompt flag plus Android 13+ and target 33+; any other grant is
		// granted_default.
		if (isGranted) {
			if (grantedViaAppPrompt
				&& apiLevel >= Build.VERSION_CODES.TIRAMISU && targetSdk >= 33) {
				return "granted_explicit";
			}
			return "granted_default";
		}
		// If DENIED:
		if (apiLevel < Build.VERSION_CODES.TIRAMISU) {
			return "denied";
		}
		// On Android 13+ a refusal counts as denied once permission was ever granted or a
		// rationale was seen or is shown now; otherwise the user counts as not yet asked.
		if (ever || rationale || shouldShowRationale) {
			return "denied";
		}
		return "not_determined";
	}

	/**
	 * Returns false below Android 13, where POST_NOTIFICATIONS is not a runtime permission, and
	 * false when the check throws.
	 */
	public static boolean shouldShowRationale(Activity activity) {
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return false;
		}
		try {
			return ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.POST_NOTIFICATIONS);
		} catch (Exception ex) {
			PWLog.error("PushPermissionStatusTracker", "Failed to read permission rationale", ex);
		}
		return false;
	}

}
