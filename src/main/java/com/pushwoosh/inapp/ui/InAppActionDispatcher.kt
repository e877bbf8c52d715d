/*
 * Opens an in-app action's URL with a view intent, logging and swallowing any failure to parse the
 * URL or start an activity.
 */
package com.pushwoosh.inapp.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.pushwoosh.internal.utils.PWLog

internal object InAppActionDispatcher {
    fun dispatch(context: Context, action: OpenAction) {
        try {
            // The new-task flag lets the intent start even when the given context is not an
            // activity.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(action.url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            PWLog.error("InAppActionDispatcher", "Failed to open in-app action url: ${action.url}", e)
        }
    }
}
