/*
 * Holds what the config request in StatsEndpointResolver needs: the TLS socket factory, logger and
 * user-id source. It also has static checks for redirect targets and for TLS hostnames.
 */
package ru.rustore.sdk.metrics.internal

import java.net.URI
import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory

internal class EndpointConfigClient(
    internalSslSocketFactory: SSLSocketFactory,
    val logger: MetricsLogger,
    val userIdDataSource: UserIdDataSource
) {

    companion object {

        /**
         * The URI constructor throws URISyntaxException on malformed input rather than returning
         * false. For example, a URL with user info before the host, or with a trailing #fragment,
         * returns false.
         */
        fun isValidHttpsUrl(url: String): Boolean {
            val uri = URI(url)
            if (!uri.isAbsolute || !uri.scheme.equals("https", ignoreCase = true)) return false
            // An absolute https URI can still lack a host, as in "https:/path", and is rejected
            // here.
            if (uri.host.isNullOrBlank()) return false
            if (uri.rawUserInfo != null) return false
            if (uri.rawFragment != null) return false
            return true
        }

        /**
         * Each verifier closes over one URL, so a handshake for any host other than that URL's
         * host fails.
         */
        fun createHostnameVerifier(url: URL) = HostnameVerifier { host, session ->
            verifyHostname(url, host, session)
        }

        /**
         * Case-insensitive host comparison, and the session's certificate must be issued for that
         * host; a null host or session gives false.
         */
        fun verifyHostname(
            url: URL,
            host: String?,
            session: SSLSession?
        ) = host.equals(url.host, true) && session != null &&
            HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)
    }

    val sslSocketFactory: SSLSocketFactory = internalSslSocketFactory
}
