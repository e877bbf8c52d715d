package ru.rustore.sdk.metrics.internal

import android.content.Context
import javax.net.ssl.X509TrustManager
import ru.rustore.sdk.metrics.R

/**
 * A function object, so the caller decides when the raw certificate resources are read.
 */
internal class RawTextsLoader(private val context: Context) : () -> X509TrustManager {

    // Reads the bundled certificates and builds a trust manager from the non-empty ones
    override fun invoke(): X509TrustManager = TrustManagerProvider.create(
        listOf(
            R.raw.ministry_of_digital_root,
            R.raw.ministry_of_digital_sub_2024
        )
            .map { context.resources.openRawResource(it).use { it.reader().readText() } }
            .filter { it.isNotEmpty() }
    )
}
