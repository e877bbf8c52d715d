/*
 * Starts a UrlBuilder from a HostInfoProvider's scheme and host. The port is set only when the
 * provider returns a non-null value; otherwise the builder keeps its default.
 */
package com.vk.push.core.network.utils;

import com.vk.push.common.HostInfoProvider;

import http.UrlBuilder;

public final class ExtensionsKt {
    public static final UrlBuilder getHostInfoHttpBuilder(HostInfoProvider provider) {
        UrlBuilder builder = new UrlBuilder();
        builder.setScheme(provider.getScheme());
        builder.setHost(provider.getHost());
        Integer port = provider.getPort();
        if (port != null) {
            builder.setPort(port.intValue());
        }
        return builder;
    }
}
