/*
 * Builds the OkHttp client used for requests, with 60-second connect, write and read timeouts and
 * retry on connection failure. Two application interceptors run in the order they are added. The
 * first stamps each request with a fresh UUID request id and sets versionName as the User-Agent,
 * so the logging interceptor then sees the request with those headers already in place.
 */
package com.vk.push.core.network.utils

import com.vk.push.common.Logger
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.util.UUID
import java.util.concurrent.TimeUnit

internal object HttpClientFactory {

    const val DEFAULT_DEBUG_HEADER = "x-vkpns-request-id"
    private const val USER_AGENT_HEADER = "User-Agent"
    private const val TIMEOUT_SECONDS = 60L

    fun createClient(logger: Logger, versionName: String): OkHttpClient {
        val loggingInterceptor = loggingInterceptor(logger = logger)
        return OkHttpClient.Builder()
            .addInterceptor(userAgentInterceptor(versionName = versionName))
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    private fun userAgentInterceptor(versionName: String): Interceptor {
        return Interceptor { proceedWithHeaders(versionName, it) }
    }

    private fun loggingInterceptor(logger: Logger): Interceptor {
        val httpLogger = logger.createLogger("HttpLogging")

        // Each message produced by the logging interceptor is forwarded to httpLogger.info.
        val interceptor = HttpLoggingInterceptor { message ->
            httpLogger.info(message)
        }

        interceptor.level = HttpLoggingInterceptor.Level.NONE
        return interceptor
    }

    private fun proceedWithHeaders(
        versionName: String,
        chain: Interceptor.Chain,
    ): Response {
        val requestBuilder = chain.request().newBuilder()
        val requestId = UUID.randomUUID().toString()
        // header() replaces any existing value, so each pass through this interceptor sends
        // exactly one newly generated id.
        requestBuilder.header(DEFAULT_DEBUG_HEADER, requestId)

        requestBuilder.header(USER_AGENT_HEADER, versionName)

        return chain.proceed(requestBuilder.build())
    }
}
