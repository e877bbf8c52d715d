/*
 * Builds an HTTP request body from JSON text by passing it to v2_2.y together with the result of
 * o2_2.q applied to the fixed media type "application/json; charset=utf-8".
 */
package com.vk.push.core.network.utils;

import io.sentry.o2_2;
import io.sentry.v2_2;

import java.util.regex.Pattern;

import http.ContentType;
import http.HttpBody;

public final class RequestBodyKt {
    public static final String jsonMediaType = "application/json; charset=utf-8";

    public static final HttpBody toJsonRequestBody(String json) {
        Pattern pattern = ContentType.TYPE_PATTERN;
        return v2_2.y(json, o2_2.q(jsonMediaType));
    }
}
