package com.calledor.core

import android.app.Activity
import android.content.Intent
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

// Opens Huawei's guided comment dialog through the Huawei App Market intent.
class HuaweiCommentChannel(private val activity: Activity, messenger: BinaryMessenger) {

    private var pending: MethodChannel.Result? = null

    init {
        MethodChannel(messenger, "rate_us_huawei").setMethodCallHandler { call, result ->
            when (call.method) {
                "isAvailable" -> {
                    // True only when an activity in the App Market package handles the comment
                    // action.
                    result.success(commentIntent().resolveActivity(activity.packageManager) != null)
                }
                "request" -> request(result)
                else -> result.notImplemented()
            }
        }
    }

    /** Returns true when the activity result belonged to the comment dialog. */
    fun onActivityResult(requestCode: Int, resultCode: Int): Boolean {
        // Results with other request codes are left for other handlers.
        if (requestCode != REQUEST_CODE) return false
        // Dart receives the raw result code, such as Activity.RESULT_OK (-1) or RESULT_CANCELED
        // (0).
        pending?.success(resultCode)
        pending = null
        return true
    }

    private fun request(result: MethodChannel.Result) {
        // A caller still waiting is answered with null before the new request replaces it.
        pending?.success(null)
        pending = result
        try {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(commentIntent(), REQUEST_CODE)
        } catch (e: Exception) {
            // Cleared so that a later onActivityResult cannot answer a result that already got an
            // error.
            pending = null
            result.error("start_failed", e.message, null)
        }
    }

    private fun commentIntent(): Intent =
        Intent(ACTION).setPackage(APP_MARKET)

    companion object {
        private const val ACTION = "com.huawei.appmarket.intent.action.guidecomment"
        private const val APP_MARKET = "com.huawei.appmarket"
        // Must differ from other request codes this activity uses, or their results are consumed
        // here.
        private const val REQUEST_CODE = 7311
    }
}
