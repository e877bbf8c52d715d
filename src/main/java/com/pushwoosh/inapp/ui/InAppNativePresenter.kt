/*
 * Presents a native in-app message from its config JSON. It adds the resource code as inAppId when
 * that is absent, then parses the config for the current color scheme. It records the message in
 * the registry, keyed by its raw JSON, and routes it for display.
 */
package com.pushwoosh.inapp.ui

import com.pushwoosh.inapp.nativeui.NativeInAppPresenter
import com.pushwoosh.inapp.network.model.Resource
import com.pushwoosh.repository.RepositoryModule

import org.json.JSONException
import org.json.JSONObject

internal class InAppNativePresenter : NativeInAppPresenter {
    @Throws(JSONException::class)
    override fun present(configJson: String, resource: Resource): Boolean {
        val code = resource.code
        val configJsonWithId = if (code.isNullOrEmpty()) {
            configJson
        } else {
            val root = try {
                JSONObject(configJson)
            } catch (e: Exception) {
                null
            }
            // Only a non-empty string inAppId counts as set, so a missing, empty or non-string
            // value is replaced by the code. JSON that cannot be parsed passes through unchanged.
            if (root != null && (root.opt("inAppId") as? String).isNullOrEmpty()) {
                root.put("inAppId", code).toString()
            } else {
                configJson
            }
        }
        // A failed parse returns false before anything is registered or routed.
        val inAppConfig = InAppConfigParser.parse(
            json = configJsonWithId,
            isDarkMode = PushwooshInAppUi.isCurrentSchemeDark()
        ) ?: return false
        val rawJson = inAppConfig.rawJson
        synchronized(PresentedMessageRegistry) {
            // The key is the parsed raw JSON, which the overlay activity later uses to find, mark
            // and release this entry.
            val messageHash = RepositoryModule.getNotificationPreferences()?.messageHash()?.get()
            PresentedMessageRegistry.messages[rawJson] = PresentedMessage(messageHash, resource)
        }
        PushwooshInAppUi.route(inAppConfig)
        return true
    }
}
