/*
 * Bridges the OAID read callback into a coroutine: a read OAID resumes the continuation with that
 * value, and a failure resumes it with null.
 */
package com.calledor.core

import com.adjust.sdk.oaid.OnOaidReadListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationOaidListener(
    private val continuation: Continuation<String?>
) : OnOaidReadListener {
    override fun onOaidRead(oaid: String) {
        continuation.resume(oaid)
    }

    override fun onFail(error: String) {
        continuation.resume(null)
    }
}
