/*
 * Event implementation with no fields, so instances carry no data.
 */
package com.pushwoosh.event;

import com.pushwoosh.internal.event.Event;

public final class EmptyEvent implements Event {}
