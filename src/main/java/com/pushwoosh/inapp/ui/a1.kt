/*
 * Keeps the given queue manager and creates its own y0 instance once, at construction.
 */
package com.pushwoosh.inapp.ui

class a1(val queueManager: g1) {

    val show = y0()
}
