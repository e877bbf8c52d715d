/*
 * Hosts an in-app message in a full-window activity. onCreate parses the raw JSON extra, picks a
 * view for the layout type and wires it to an action listener; banner layouts and configs that
 * fail to parse finish at once. On a fresh start it tracks the presentation once per session flag,
 * notifies the delegate and marks the registry entry presented. Dismissal goes through the view's
 * back-press action when there is a view and finishes directly otherwise. onDestroy reports the
 * dismissal to the session and releases the entry at most once, skipping configuration changes,
 * and the live instance is kept in a static volatile field.
 */
package com.pushwoosh.inapp.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup

import com.pushwoosh.inapp.ui.BackPressAction
import com.pushwoosh.inapp.ui.BaseInAppView
import com.pushwoosh.inapp.ui.BannerContent2
import com.pushwoosh.inapp.ui.CarouselContent
import com.pushwoosh.inapp.ui.FullScreenView
import com.pushwoosh.inapp.ui.FullscreenContent
import com.pushwoosh.inapp.ui.InAppActionListener
import com.pushwoosh.inapp.ui.InAppConfigParser
import com.pushwoosh.inapp.ui.InAppManager
import com.pushwoosh.inapp.ui.InAppMessageDelegate
import com.pushwoosh.inapp.ui.InAppPresentTracker
import com.pushwoosh.inapp.ui.ModalContent
import com.pushwoosh.inapp.ui.ModalView
import com.pushwoosh.inapp.ui.PresentedMessageRegistry
import com.pushwoosh.inapp.ui.SheetContent2
import com.pushwoosh.inapp.ui.SheetView
import com.pushwoosh.inapp.ui.SlideView
import com.pushwoosh.inapp.ui.StoriesContent2
import com.pushwoosh.inapp.ui.VideoContent
import com.pushwoosh.inapp.ui.VideoContentView
import com.pushwoosh.inapp.ui.WebContentView
import com.pushwoosh.richmedia.RichMediaColorSchemeResolver

internal class InAppOverlayActivity : Activity() {
    private var presenter: BaseInAppView? = null

    private var messageCode: String? = null
    private var rawJson: String? = null
    /**
     * Guards onDestroy so the dismissal report and the registry release run at most once for each
     * activity object.
     */
    private var destroyHandled = false

    /**
     * Every finish path turns off the transition animation, since 0 selects no animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(NO_ANIMATION, NO_ANIMATION)
    }

    /**
     * Without a view, back finishes directly. Otherwise the view receives a back-press action and
     * decides how to close.
     */
    override fun onBackPressed() {
        val currentPresenter = presenter
        if (currentPresenter == null) {
            superFinish()
            overridePendingTransition(NO_ANIMATION, NO_ANIMATION)
        } else {
            currentPresenter.dispatchAction(BackPressAction(this))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rawJson = intent.getStringExtra("pw_inapp_raw_json")
        val config = InAppConfigParser.parse(
            json = rawJson,
            isDarkMode = RichMediaColorSchemeResolver.isCurrentSchemeDark(this)
        )
        // When the config fails to parse, instance is never set and no one is notified. onDestroy
        // still reports a dismissal with a null code, but releases nothing because presenter stays
        // null.
        if (config == null) {
            superFinish()
            overridePendingTransition(NO_ANIMATION, NO_ANIMATION)
            return
        }
        messageCode = config.messageCode
        this.rawJson = config.rawJson
        val actionListener = InAppActionListener(this)
        val presenter = when (val layout = config.layout) {
            is FullscreenContent -> FullScreenView(this, layout.content).also { it.listener = actionListener }
            is SheetContent2 -> SheetView(this, layout.content).also { it.listener = actionListener }
            is CarouselContent -> ModalView(this, layout.content).also { it.listener = actionListener }
            is StoriesContent2 -> SlideView(this, layout.content).also { it.listener = actionListener }
            is VideoContent -> VideoContentView(this, layout.content).also { it.listener = actionListener }
            is ModalContent -> WebContentView(this, layout.content).also { it.listener = actionListener }
            is BannerContent2 -> null
        }
        // Banner layouts get no view here, so they finish the same way as a config that fails to
        // parse.
        if (presenter == null) {
            superFinish()
            overridePendingTransition(NO_ANIMATION, NO_ANIMATION)
            return
        }
        this.presenter = presenter
        instance = this
        val delegate: InAppMessageDelegate? = InAppManager.delegate?.get()
        // willPresent and didPresent fire only on first creation, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            messageCode?.let { delegate?.willPresent(it) }
        }
        setContentView(
            presenter,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        presenter.onClose()
        if (savedInstanceState == null) {
            val session = InAppManager.getSession(applicationContext)
            session.pendingConfig?.let { pending ->
                if (!session.isPresentTracked) {
                    session.isPresentTracked = true
                    InAppPresentTracker.track(session.context, pending)
                }
            }
            messageCode?.let { delegate?.didPresent(it) }
            PresentedMessageRegistry.markPresented(this.rawJson)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change recreates the activity, so the outgoing object skips the
        // dismissal report and the release.
        if (isChangingConfigurations) return
        // Clears the static reference only if no newer activity has replaced it.
        if (instance === this) {
            instance = null
        }
        if (destroyHandled) return
        destroyHandled = true
        InAppManager.getSession(applicationContext).onDismissed(messageCode)
        // Release runs only when a view was built, which is the only case where onCreate can mark
        // the entry presented.
        if (presenter != null) {
            PresentedMessageRegistry.release(rawJson)
        }
    }

    /**
     * The view is told when the activity leaves the foreground here and when it returns in
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        presenter?.onHidden()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onShown()
    }

    /**
     * Behaves like onBackPressed, but other classes can call it.
     */
    fun dismiss() {
        val currentPresenter = presenter
        if (currentPresenter == null) {
            superFinish()
            overridePendingTransition(NO_ANIMATION, NO_ANIMATION)
        } else {
            currentPresenter.dispatchAction(BackPressAction(this))
        }
    }

    /**
     * Calls Activity.finish directly, bypassing this class's finish override, so each caller sets
     * the no-animation transition itself.
     */
    private fun superFinish() {
        super.finish()
    }

    companion object {
        const val NO_ANIMATION = 0

        /**
         * Volatile so that other threads see the activity set in onCreate or cleared in onDestroy.
         */
        @Volatile
        private var instance: InAppOverlayActivity? = null

        fun getInstance(): InAppOverlayActivity? = instance
        fun getMessageCode(activity: InAppOverlayActivity): String? = activity.messageCode
        fun getRawJson(activity: InAppOverlayActivity): String? = activity.rawJson

        /**
         * Used by the action listener after each action, with the same view-or-finish choice as
         * dismiss.
         */
        fun dismissActivity(activity: InAppOverlayActivity) {
            val activityPresenter = activity.presenter
            if (activityPresenter == null) {
                activity.superFinish()
                activity.overridePendingTransition(NO_ANIMATION, NO_ANIMATION)
            } else {
                activityPresenter.dispatchAction(BackPressAction(activity))
            }
        }
    }
}
