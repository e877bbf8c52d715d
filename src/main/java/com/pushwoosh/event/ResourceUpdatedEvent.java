/*
 * Event carrying one Resource, fixed at construction and exposed as a final public field.
 */
package com.pushwoosh.event;

import com.pushwoosh.inapp.network.model.Resource;
import com.pushwoosh.internal.event.Event;

public final class ResourceUpdatedEvent implements Event {

    public final Resource resource;

    public ResourceUpdatedEvent(Resource resource) {
        this.resource = resource;
    }
}
