package com.calledor.core

import android.content.ClipboardManager
import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

// Reads the clipboard on demand, only ever from an explicit call, and hands back
// text copied after the last mark.
class EmailCodeClipboardChannel(context: Context, messenger: BinaryMessenger) {

    private val clipboard =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * Starts at construction, so a clip copied before this object existed is never returned.
     */
    private var seenAt = System.currentTimeMillis()

    init {
        MethodChannel(messenger, "email_code_clipboard").setMethodCallHandler { call, result ->
            when (call.method) {
                "mark" -> {
                    // Forget anything copied before this point.
                    seenAt = System.currentTimeMillis()
                    result.success(null)
                }
                "readNew" -> result.success(readNew())
                else -> result.notImplemented()
            }
        }
    }

    private fun readNew(): String? {
        val description = clipboard.primaryClipDescription ?: return null
        val timestamp = description.timestamp
        if (timestamp <= seenAt) return null
        // Advancing the mark before reading hands each clip back at most once; a second readNew on
        // the same clip returns null.
        seenAt = timestamp

        val clip = clipboard.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        return clip.getItemAt(0).text?.toString()
    }
}
