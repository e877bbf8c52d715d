package com.pushwoosh.featureflags;

import com.pushwoosh.support.FeatureFlagsHolder;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.internal.utils.BackgroundExecutor;

/**
 * Public API for working with feature flags in Pushwoosh.
 *
 * @see FeatureFlag
 * @see FeatureFlagsUpdateListener
 */
public final class PushwooshFeatureFlags {
    /**
     * The manager is looked up on each call, so this object starts working once the SDK has
     * initialized.
     */
    private final FeatureFlagsHolder holder;

    PushwooshFeatureFlags(final FeatureFlagsHolder holder) {
        this.holder = holder;
    }

    /**
     * Registers a listener to be notified when feature flags are updated.
     *
     * @param listener the listener to add
     */
    public void addUpdateListener(final FeatureFlagsUpdateListener listener) {
        // Without a manager the listener is dropped rather than kept for later; register it again
        // after initialization.
        final FeatureFlagsManager manager = holder.getManager();
        if (manager != null) {
            manager.addListener(listener);
        }
    }

    /**
     * Returns the feature flag with the given key, or {@code null} if not found.
     *
     * @param key the feature flag key
     * @return the feature flag, or {@code null}
     */
    public FeatureFlag get(final String key) {
        // A null result means either the key is unknown or the SDK is not yet initialized.
        final FeatureFlagsManager manager = holder.getManager();
        if (manager != null) {
            return manager.getFlag(key);
        }
        return null;
    }

    /**
     * Convenience method that returns the enabled state of the feature flag with
     * the given key, or {@code def} if the flag is not found.
     *
     * @param key the feature flag key
     * @param def the default value returned when the flag is absent
     * @return {@code true} if the flag is enabled, {@code def} otherwise
     */
    public boolean isEnabled(final String key, final boolean def) {
        // def applies only when the flag is missing; a disabled flag returns false.
        final FeatureFlag flag = get(key);
        if (flag != null) {
            return flag.isEnabled();
        }
        return def;
    }

    /**
     * Logs an impression of the feature flag with the given key.
     *
     * @param key the feature flag key
     */
    public void logImpression(final String key) {
        // Impressions logged before initialization are discarded.
        final FeatureFlagsManager manager = holder.getManager();
        if (manager != null) {
            manager.trackImpression(key);
        }
    }

    /**
     * Refreshes the feature flags. If the SDK is not initialized, the callback
     * receives a {@link FeatureFlagsException} on the main thread.
     *
     * @param cb optional completion callback
     */
    public void refresh(final Callback<Void, FeatureFlagsException> cb) {
        final FeatureFlagsManager manager = holder.getManager();
        if (manager != null) {
            manager.refreshWhenReady(cb, false);
        } else if (cb != null) {
            // The status 0 marks this local failure rather than an HTTP response.
            BackgroundExecutor.main(() -> cb.process(Result.fromException(new FeatureFlagsException("SDK is not initialized", 0))));
        }
    }

    /**
     * Removes a previously registered {@link FeatureFlagsUpdateListener}.
     *
     * @param listener the listener to remove
     */
    public void removeUpdateListener(final FeatureFlagsUpdateListener listener) {
        final FeatureFlagsManager manager = holder.getManager();
        if (manager != null) {
            manager.removeListener(listener);
        }
    }
}
