/*
 * Converts a JSON object, keyed by flag key with one object per flag, into a read-only map of
 * FeatureFlag values.
 */
package com.pushwoosh.featureflags;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeatureFlagParser {
    public static Map<String, FeatureFlag> parse(JSONObject json) throws JSONException {

        final HashMap<String, FeatureFlag> flags = new HashMap<>();
        // Any entry that is not an object, or whose enabled value is missing or unusable, throws
        // JSONException and aborts the whole parse.
        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            final String key = iterator.next();
            final JSONObject fields = json.getJSONObject(key);
            // A missing or non-string rule_id becomes the empty string, and missing properties
            // become an empty JSONObject.
            final Object ruleId = fields.opt("rule_id");
            final JSONObject properties = fields.optJSONObject("properties");
            flags.put(key, new FeatureFlag(
                    key,
                    fields.getBoolean("enabled"),
                    ruleId instanceof String ? (String) ruleId : "",
                    properties != null ? properties : new JSONObject()
            ));
        }
        return Collections.unmodifiableMap(flags);
    }
}
