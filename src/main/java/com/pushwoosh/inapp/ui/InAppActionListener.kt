/*
 * Handles actions from an overlay activity's view. An open action notifies the delegate, reports
 * status 1 for the matching registry entry and launches the URL. Every action then dismisses the
 * activity.
 */
package com.pushwoosh.inapp.ui

import com.pushwoosh.inapp.ui.activity.InAppOverlayActivity

class InAppActionListener(private val activity: InAppOverlayActivity) : ActionListener {
    override fun dispatchAction(action: InAppAction) {
        if (action is OpenAction) {
            val delegate = InAppManager.delegate?.get()
            val messageCode = InAppOverlayActivity.getMessageCode(activity)
            messageCode?.let { delegate?.clickedAction(action.url, it) }
            val rawJson = InAppOverlayActivity.getRawJson(activity)
            var releasedMessage: PresentedMessage? = null
            // The map is read under the registry lock, the same lock the presenter holds when
            // writing it. Reporting the status happens after the lock is released.
            synchronized(PresentedMessageRegistry) {
                releasedMessage = rawJson?.let { PresentedMessageRegistry.messages[it] }
            }
            releasedMessage?.let { PresentedMessageRegistry.reportStatus(it, 1) }
            InAppActionDispatcher.dispatch(activity, action)
        }
        // Runs for non-open actions too, so any action closes the overlay.
        InAppOverlayActivity.dismissActivity(activity)
    }

    override fun onDismiss() {
        InAppOverlayActivity.dismissActivity(activity)
    }
}
