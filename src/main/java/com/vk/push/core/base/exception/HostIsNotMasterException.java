/*
 * Unchecked exception, an IllegalStateException carrying only a message, that signals a host is
 * not the master.
 */
package com.vk.push.core.base.exception;

public final class HostIsNotMasterException extends IllegalStateException {
    public HostIsNotMasterException(String message) {
        super(message);
    }
}
