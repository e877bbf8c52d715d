/*
 * Callbacks keyed by message id for presenting, closing and action clicks, plus a Boolean check
 * before display.
 */
package com.pushwoosh.inapp.ui

interface InAppMessageDelegate {
    fun willPresent(messageId: String)
    fun didPresent(messageId: String)
    fun didClose(messageId: String)
    fun clickedAction(url: String, messageId: String)
    fun shouldDisplay(messageId: String): Boolean
}
