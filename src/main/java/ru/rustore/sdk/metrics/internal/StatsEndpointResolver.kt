/*
 * Picks the URL to which metrics batches are sent. It can query a config endpoint over TLS that is
 * pinned to its own host and take the Location of a 301 reply. Otherwise it falls back to the
 * default batch path. A malformed URL or a failed request is logged and also leads to the default.
 */
package ru.rustore.sdk.metrics.internal

import java.net.MalformedURLException
import java.net.URI
import java.net.URL
import javax.net.ssl.HttpsURLConnection

internal class StatsEndpointResolver(
    private val endpointConfigClient: EndpointConfigClient
) {

    fun resolveUrl(): String {
        var redirectLocation: String? = null
        // The config URL is empty, so the default endpoint is used unless it is set
        "".takeIf(String::isNotBlank)?.let { configUrl ->
            val url = try {
                URL(configUrl)
            } catch (e: MalformedURLException) {
                endpointConfigClient.logger.log(ConfigUrlError(e))
                null
            }
            if (url != null) {
                var connection: HttpsURLConnection? = null
                try {
                    connection = url.openConnection() as HttpsURLConnection
                    connection.apply {
                        sslSocketFactory = endpointConfigClient.sslSocketFactory
                        hostnameVerifier = EndpointConfigClient.createHostnameVerifier(url)
                        requestMethod = "GET"
                        // Redirects are not followed, so a 301's Location is read as the endpoint
                        // itself, and only if isValidHttpsUrl accepts it.
                        instanceFollowRedirects = false
                        useCaches = false
                        connectTimeout = 20000
                        readTimeout = 20000
                        setRequestProperty("Cache-Control", "no-cache, no-store")
                        setRequestProperty("Pragma", "no-cache")
                        setRequestProperty("user_id", endpointConfigClient.userIdDataSource.getUserId())
                    }
                    // Any other status, such as 200 or 302, leaves redirectLocation null.
                    if (connection.responseCode == 301) {
                        redirectLocation = connection.getHeaderField("Location")
                            ?.takeIf { EndpointConfigClient.isValidHttpsUrl(it) }
                    }
                } catch (e: Exception) {
                    endpointConfigClient.logger.log(ConfigRequestError(e))
                } finally {
                    // This runs on both success and failure, so the connection is released either
                    // way.
                    connection?.disconnect()
                }
            }
        }
        // Resolving an absolute path replaces the base URI's path, so the result is the stats host
        // with the path /v1/send_custom_event_batch.
        return redirectLocation
            ?: URI("https://stats.metrics.example").resolve("/v1/send_custom_event_batch")
                .toString()
    }
}
