package com.pushwoosh.internal.event;

/**
 * Sent when device data got removed
 */
public class DeviceDataRemovedEvent implements com.pushwoosh.internal.event.Event {
}
