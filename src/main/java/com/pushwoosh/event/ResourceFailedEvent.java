package com.pushwoosh.event;

import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.inapp.network.model.Resource;
import com.pushwoosh.internal.event.Event;

/**
 * Event carrying a resource together with the exception raised for it.
 */
public final class ResourceFailedEvent implements Event {

    public final Resource resource;
    public final PushwooshException exception;

    /**
     * Both values are stored as passed without null checks, so either field may hold null.
     */
    public ResourceFailedEvent(Resource resource, PushwooshException exception) {
        this.resource = resource;
        this.exception = exception;
    }
}
