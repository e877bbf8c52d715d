/*
 * Single-method callback with no arguments that PushwooshFeatureFlags registers for flag updates.
 */
package com.pushwoosh.featureflags;

public interface FeatureFlagsUpdateListener {
    void onFeatureFlagsUpdated();
}
