package com.pushwoosh.featureflags;

import com.pushwoosh.exception.PushwooshException;

/**
 * Exception reported when a feature-flag operation fails.
 */
public class FeatureFlagsException extends PushwooshException {
    /**
     * Zero is used when the SDK is not initialized, so this need not be a real HTTP status.
     */
    private final int httpStatus;

    public FeatureFlagsException(final String message, final int httpStatus) {
        super(message);
        this.httpStatus = httpStatus;
    }

    /**
     * Returns the HTTP status associated with this error.
     */
    public int getHttpStatus() {
        return httpStatus;
    }
}
