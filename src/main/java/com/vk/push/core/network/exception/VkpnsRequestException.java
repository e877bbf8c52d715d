/*
 * Checked exception for a failed request that keeps the server's HTTP status code together with
 * the message.
 */
package com.vk.push.core.network.exception;

public final class VkpnsRequestException extends Exception {
    /**
     * getMessage returns this field, which is the same text passed to super.
     */
    public final String message;
    public final int httpStatusCode;

    public VkpnsRequestException(String message, int httpStatusCode) {
        super(message);
        this.message = message;
        this.httpStatusCode = httpStatusCode;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public final int getHttpStatusCode() {
        return this.httpStatusCode;
    }
}
