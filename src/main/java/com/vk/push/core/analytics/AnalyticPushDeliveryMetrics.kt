package com.vk.push.core.analytics

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.vk.push.common.messaging.NotificationPayload
import com.vk.push.common.messaging.NotificationResourceType

import x.a0_2

/**
 * Base for every delivery analytics event; each subclass fixes its eventName, and params are built
 * as string-to-string maps.
 */
internal sealed class AnalyticPushDeliveryMetrics(open val eventName: String) {

    /**
     * Sent when a message has been delivered to the host SDK.
     */
    object PushMessageDeliveredToHostSDKEvent : TimeDeliveryMetrics(
        deliveryEventName = "PushMessageDeliveredToHostSdk",
    )

    /**
     * Sent when a message has been delivered to the client SDK.
     */
    object PushMessageDeliveredToClientSDKEvent : TimeDeliveryMetrics(
        deliveryEventName = "PushMessageDeliveredToClientSdk",
    )

    /**
     * Sent when a message was received but skipped on the client SDK.
     */
    object PushMessageSkippedOnClientSDKEvent : TimeDeliveryMetrics(
        deliveryEventName = "PushMessageSkippedOnClientSdk",
    )

    /**
     * Sent when the SDK shows a notification; its params describe the notification's content
     * and resource types.
     */
    object ShowNotificationBySDKEvent : AnalyticPushDeliveryMetrics(
        eventName = "PushMessageShowsByVkpnsSDK"
    ) {

        // Key for whether the notification has a body.
        private const val hasBodyKey = "has_body"

        // Key for whether the notification has an image.
        private const val hasImageKey = "has_image"

        // Key for whether the notification has a click action.
        private const val hasClickActionKey = "has_click_action"

        // Key for icon type in notification.
        private const val iconTypeKey = "icon_type"

        // Key for color type in notification.
        private const val colorTypeKey = "color_type"

        // Key for channel type in notification.
        private const val channelTypeKey = "channel_type"

        fun getShowNotificationParams(
            notification: NotificationPayload,
            iconType: NotificationResourceType,
            colorType: NotificationResourceType,
            channelType: NotificationResourceType,
        ): Map<String, String> {
            // Null, empty and whitespace-only fields all count as absent and report "false".
            return mapOf(
                hasBodyKey to (!notification.body.isNullOrBlank()).toString(),
                hasImageKey to (!notification.image.isNullOrBlank()).toString(),
                hasClickActionKey to (!notification.clickAction.isNullOrBlank()).toString(),
                iconTypeKey to iconType.toString(),
                colorTypeKey to colorType.toString(),
                channelTypeKey to channelType.toString()
            )
        }
    }

    /**
     * Sent when the user clicks a notification shown by the SDK; the click is recognised
     * by a marker extra put into the intent.
     */
    object ClickSDKNotificationEvent : AnalyticPushDeliveryMetrics(
        eventName = "ClickSDKNotificationEvent"
    ) {

        /**
         * The same key is used to write and to read the marker, so changing it breaks click
         * detection for intents already issued.
         */
        internal const val eventMarkerKey = "vkpns.click_event_marker"

        private const val clickActionKey = "click_action"

        fun getClickSDKNotificationEventParams(
            clickAction: String,
        ): Map<String, String> {
            return mapOf(
                clickActionKey to clickAction
            )
        }

        /**
         * Only the key's presence is checked, never its value; a null bundle counts as no click.
         */
        fun isClickSDKNotificationEventHappen(bundle: Bundle?): Boolean {
            return if (bundle != null) {
                bundle.containsKey(eventMarkerKey)
            } else {
                false
            }
        }

        /**
         * Mutates and returns the same intent, so callers may chain or ignore the result.
         */
        fun putEventMarkerToIntent(intent: Intent): Intent {
            intent.putExtra(eventMarkerKey, "")
            return intent
        }
    }

    /**
     * Reports whether the app is allowed to show notifications.
     */
    object CheckAppCanShowNotificationEvent : AnalyticPushDeliveryMetrics(
        eventName = "CheckAppCanShowNotificationEvent"
    ) {

        // Key for whether notifications are enabled for the app.
        private const val canShowNotificationKey = "is_app_can_show_notification"

        private fun checkNotificationsEnabled(context: Context): String {
            // The boolean is reported as its string form, "true" or "false".
            return a0_2(context).a.areNotificationsEnabled().toString()
        }

        fun getParams(context: Context): Map<String, String> {
            return mapOf(
                canShowNotificationKey to checkNotificationsEnabled(context)
            )
        }
    }

    /**
     * Delivery metrics carrying timing params:
     *
     * receivedByServerAt - when the message was received by the push server
     * receivedByEndpointAt - when the message was received on the endpoint
     * timeSpent - the difference between the two
     */
    sealed class TimeDeliveryMetrics(
        deliveryEventName: String
    ) : AnalyticPushDeliveryMetrics(
        eventName = deliveryEventName
    ) {

        /**
         * Holds the same string passed to the base constructor, so both views of eventName agree.
         */
        override val eventName = deliveryEventName

        companion object {

            /**
             * These keys sit in the companion, so all timing events report under identical names.
             */
            private const val receivedByServerAtKey = "received_by_server_at"

            private const val receivedByEndpointAtKey = "received_by_endpoint_at"

            private const val timeSpentKey = "time_spent"
        }

        fun getTimeSpentParams(
            receivedByServerAt: Long,
            receivedByEndpointAt: Long
        ): Map<String, String> {
            // Not clamped, so a skew between the two clocks can make this negative. Example:
            // server 1000, endpoint 1250 gives "250".
            val timeSpent = receivedByEndpointAt - receivedByServerAt
            return mapOf(
                receivedByServerAtKey to receivedByServerAt.toString(),
                receivedByEndpointAtKey to receivedByEndpointAt.toString(),
                timeSpentKey to timeSpent.toString()
            )
        }
    }
}
