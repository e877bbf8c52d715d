/*
 * Sets up Sentry crash reporting and rewrites native stack frames before each event is sent.
 * MainSentryPreInit starts the SDK with a beforeSend hook, and MainSentryInit later stores the
 * loaded library's start and end addresses as decimal scope extras. When an event carries both
 * extras, the hook turns frame addresses into offsets inside that library and resolves a symbol
 * for each through libLoader. It also rewrites the two bounds in hex.
 */
package com.calledor.core

import android.content.Context
import com.rennebex.libLoader
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import java.util.Locale

fun MainSentryPreInit(context: Context) {
    SentryAndroid.init(context) { options ->
        options.dsn = context.getString(R.string.sentry_dsn)
        // Add a callback that will be used before the event is sent to Sentry.
        // With this callback, you can modify the event or, when returning null, also
        // discard the event.
        options.isDebug = false
        options.addEventProcessor(CustomEventProcessor())
        options.setBeforeSend { event, hint ->
            event.exceptions?.forEach { sentryException ->
                sentryException.stacktrace?.frames?.forEach { stackFrame ->
                    val addr = stackFrame.instructionAddr
                    if (addr != null) {
                        // Drops the 0x prefix and parses the rest as hexadecimal.
                        val iaddrSet = (addr.drop(2).toLong(16))
                        val imgAddr = stackFrame.imageAddr
                        val iaddr = imgAddr?.drop(2)
                        val imgAddrSet = iaddr?.toLong(16)
                        // An address of 0x2A, for example, becomes function _42, and its image
                        // address is cleared.
                        if (iaddrSet in 0..255) {
                            stackFrame.imageAddr = null
                            stackFrame.function = "_" + iaddrSet.toString();
                        }
                    }
                }
            }
            val libloaderBase = event.extras?.get("libloader.base")
            val libloaderEnd = event.extras?.get("libloader.execEnd")
            // Both extras exist only after MainSentryInit has run, so events sent before that keep
            // their raw addresses apart from the pass above.
            if (libloaderBase != null && libloaderEnd != null) {
                // The extras arrive as decimal strings from MainSentryInit and are written back in
                // hex.
                val loadAddr = (libloaderBase as String).toLong(10)
                val endAddr = (libloaderEnd as String).toLong(10)
                event.extras!!["libloader.base"] = String.format(Locale.US, "0x%X", loadAddr)
                event.extras!!["libloader.execEnd"] = String.format(Locale.US, "0x%X", endAddr)
                event.exceptions?.forEach { sentryException ->
                    sentryException.stacktrace?.frames?.forEachIndexed { stackIndex, stackFrame ->
                        val addr = stackFrame.instructionAddr
                        if (addr != null) {
                            val iaddrSet = (addr.drop(2).toLong(16))
                            val imgAddr = stackFrame.imageAddr
                            val iaddr = imgAddr?.drop(2)
                            val imgAddrSet = iaddr?.toLong(16)
                            var iaddrDiff = 0L
                            // Example: with base 0x1000 and end 0x2000, a frame at 0x1234 that is
                            // not last in the list gives offset 0x1234 - 0x1000 - 4 = 0x230. The
                            // last frame keeps the full difference.
                            if (iaddrSet in (loadAddr + 1)..<endAddr) {
                                iaddrDiff =
                                    iaddrSet - loadAddr - if (stackIndex < sentryException.stacktrace!!.frames!!.size - 1) 4 else 0
                            } else {
                                // Try to subst img addr if load addr is missing
                                if (imgAddrSet != null && iaddrSet + imgAddrSet > loadAddr && iaddrSet + imgAddrSet < endAddr) {
                                    iaddrDiff =
                                        iaddrSet + imgAddrSet - loadAddr - if (stackIndex < sentryException.stacktrace!!.frames!!.size - 1) 4 else 0
                                }
                            }
                            // An offset of zero means the frame matched neither case, and the
                            // frame is left untouched.
                            if (iaddrDiff != 0L) {
                                stackFrame.instructionAddr =
                                    String.format(Locale.US, "0x%X", iaddrDiff)
                                stackFrame.imageAddr = null
                                stackFrame.function = libLoader.getSym(iaddrDiff)
                            }
                        }
                    }
                }
            }
            event
        }
    }
}

/**
 * Relies on MainSentryPreInit having initialised Sentry first; the values stored here are what
 * beforeSend later reads back and converts.
 */
fun MainSentryInit(context: Context) {
    // Configure Scope with attributes
    Sentry.configureScope { scope ->
        // Set extra attributes
        scope.setExtra("libloader.base", libLoader.base().toString())
        scope.setExtra("libloader.execEnd", libLoader.execEnd().toString())
    }
}
