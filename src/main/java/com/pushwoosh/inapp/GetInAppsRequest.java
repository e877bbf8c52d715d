/*
 * Builds the getInApps API call, sending the device's default locale language, and turns the
 * response's inApps array into a list of Resource objects, one per array element.
 */
package com.pushwoosh.inapp;

import com.pushwoosh.inapp.network.model.Resource;
import com.pushwoosh.internal.network.PushRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInApps api request
 */
public final class GetInAppsRequest extends PushRequest<List<Resource>> {
    @Override
    public final String getMethod() {
        return "getInApps";
    }

    @Override
    public final void buildParams(final JSONObject params) throws JSONException {
        params.put("language", Locale.getDefault().getLanguage());
    }

    @Override
    public final List<Resource> parseResponse(final JSONObject response) throws JSONException {
        // Without an inApps key the result is the shared immutable empty list, so callers must not
        // add to it.
        List<Resource> result = Collections.emptyList();
        if (response.has("inApps")) {
            final JSONArray array = response.getJSONArray("inApps");
            // Presized to the element count. Each element must be a JSON object, or getJSONObject
            // throws JSONException and the whole parse fails.
            result = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                result.add(new Resource(array.getJSONObject(i)));
            }
        }
        return result;
    }
}
