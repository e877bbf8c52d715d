/*
 * Gathers build, launch-intent and device values into a map and hands it back to Flutter through
 * one MethodChannel success call. Because collect suspends while the OAID is fetched, Flutter gets
 * no reply until that lookup finishes.
 */
package com.calledor.core

import android.provider.Settings
import io.flutter.plugin.common.MethodChannel
import java.util.HashMap

class DeviceInfoCollector(
    private val activity: MainActivity,
    private val result: MethodChannel.Result
) {
    suspend fun collect() {
        val deviceInfo = HashMap<String, Any?>()

        val buildDev = "nornerelGoogleplay"
        // The project prefix is cut off the build name; the rest describes the branch
        var project = if (buildDev.startsWith("nornerel")) {
            "nornerel"
        } else if (buildDev.startsWith("vibecity")) {
            "vibecity"
        } else {
            "none"
        }
        // "nornerelGoogleplay" gives branchName "googleplay", which matches no keyword, so branch
        // stays "none".
        var branchName = buildDev.substring(project.length).lowercase()

        var branch = "none"
        // The checks run in order, so a name that holds both develop and update counts as develop.
        if (branchName.contains("develop") || branchName.contains("localbranch")) {
            branch = "develop"
        } else if (branchName.contains("update")) {
            branch = "update"
        } else if (branchName.contains("tech")) {
            branch = "tech"
        }

        // The branch keywords are stripped out to leave the flavor name, here googleplay.
        deviceInfo["name"] = branchName.replace(Regex("develop|update|tech|localbranch"), "")
        deviceInfo["project"] = project
        deviceInfo["branch"] = branch
        deviceInfo["local_dev_branch"] = branchName.contains("localbranch")
        // Intent values are only honoured when the branch name starts with dev; otherwise these
        // keys fall back to false, null and 0.
        deviceInfo["single_player"] =
            branchName.startsWith("dev") && activity.intent?.getBooleanExtra(
                "single_player",
                false
            ) == true
        deviceInfo["autotest"] =
            if (branchName.startsWith("dev")) activity.intent?.getStringExtra("autotest") else null
        deviceInfo["bench_count"] =
            if (branchName.startsWith("dev")) activity.intent?.getIntExtra(
                "bench_count",
                0
            ) ?: 0 else 0
        deviceInfo["versionCode"] = 1198
        deviceInfo["timezone"] = java.util.TimeZone.getDefault().id
        deviceInfo["package"] = "com.example.matrplauncher"
        val androidId = Settings.Secure.getString(
            activity.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // device_hash carries the raw Android ID, not a hash of it.
        deviceInfo["device_hash"] = androidId
        deviceInfo["gms_available"] = activity.checkGooglePlayServices()
        val oaidContext = activity.applicationContext
        deviceInfo["oaid"] = activity.getOaidSuspend(oaidContext)
        deviceInfo["sentry_dsn"] = activity.context.getString(R.string.sentry_dsn)

        // Replies once, after every value including the OAID has been gathered.
        result.success(deviceInfo)
    }
}
