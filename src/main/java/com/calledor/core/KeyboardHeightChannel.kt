package com.calledor.core

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

// Reports the soft keyboard's height to Dart over the keyboard_height channel.
//
// The keyboard is measured with an invisible, non-touchable popup that resizes for
// the input method: how far its visible frame falls short of the decor view's
// height is taken as the keyboard height.
class KeyboardHeightChannel(
    private val activity: Activity,
    messenger: BinaryMessenger,
) {

    private val channel = MethodChannel(messenger, "keyboard_height")
    private val probe = View(activity)
    /**
     * Zero width keeps the popup out of the way, while the full height lets its visible frame
     * reach down to the keyboard's top edge.
     */
    private val popup = PopupWindow(probe, 0, WindowManager.LayoutParams.MATCH_PARENT).apply {
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        // Not touchable, so touches pass through to the Flutter view underneath.
        isTouchable = false
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    private val frame = Rect()
    /**
     * -1 never equals a computed height, so the first layout always reports, even a height of 0.
     */
    private var lastHeight = -1

    init {
        probe.viewTreeObserver.addOnGlobalLayoutListener { report() }
        val decorView = activity.window.decorView
        // Posting defers showing until the decor view has had a chance to attach.
        decorView.post {
            // Without a window token showAtLocation would throw, so skip showing
            // if the activity is finishing or the decor view isn't attached.
            if (!activity.isFinishing && decorView.windowToken != null) {
                popup.showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0)
            }
        }
    }

    fun dispose() = popup.dismiss()

    private fun report() {
        // The gap between the probe's visible frame and the decor view's bottom is the keyboard.
        probe.getWindowVisibleDisplayFrame(frame)
        // Example: a decor height of 2400 and a frame bottom of 1500 give 900. The result is
        // clamped to 0 when the frame reaches past the decor view.
        val height = (activity.window.decorView.height - frame.bottom).coerceAtLeast(0)
        if (height == lastHeight) return
        lastHeight = height
        channel.invokeMethod("height", height)
    }
}
