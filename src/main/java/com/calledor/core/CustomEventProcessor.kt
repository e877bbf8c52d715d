/*
 * Every event is returned non-null, so this processor never drops an event, which returning null
 * would do.
 */
package com.calledor.core

import io.sentry.EventProcessor
import io.sentry.Hint
import io.sentry.SentryEvent

// Added to the Sentry options by MainSentryPreInit; events pass through unchanged.
class CustomEventProcessor : EventProcessor {
    override fun process(event: SentryEvent, hint: Hint): SentryEvent = event
}
