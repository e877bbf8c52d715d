/*
 * Adapts a session's onDismissed method to a function that takes a nullable message code.
 */
package com.pushwoosh.inapp.ui

class DismissCallback(private val session: InAppSession) : (String?) -> Unit {
    override fun invoke(messageCode: String?) = session.onDismissed(messageCode)
}
