/*
 * Marker Event with no fields or methods, so it carries no data.
 */
package com.pushwoosh.registration;

import com.pushwoosh.internal.event.Event;

public final class RegistrationEvent implements Event {
}
