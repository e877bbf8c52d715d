/*
 * Checked exception whose message is "Request ended with: " followed by the error type, for
 * example "Request ended with: auth" for errorType "auth". It also carries a numeric code.
 */
package com.vk.push.core.network.exception;

public final class VkpnsRequestWithErrorBodyException extends Exception {
    public final int code;

    public VkpnsRequestWithErrorBodyException(String errorType, int code) {
        super("Request ended with: " + errorType);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
