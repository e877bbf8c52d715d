package com.pushwoosh.featureflags;

import com.pushwoosh.support.JsonUtils;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a feature flag.
 *
 * <p>A feature flag has a key, an enabled state, a rule identifier,
 * and a typed {@link JSONObject} of variables that can be queried with
 * {@link #getBool}, {@link #getString}, {@link #getNumber}, {@link #getJsonObject},
 * and {@link #getJsonArray}.
 *
 * <p>The variables object is defensively copied at construction time.
 *
 * @see PushwooshFeatureFlags
 */
public final class FeatureFlag {
    private final String key;
    private final boolean enabled;
    private final String ruleId;
    private final JSONObject json;

    /**
     * Creates a new {@code FeatureFlag}.
     *
     * @param key     the key identifying this feature flag
     * @param enabled whether this feature flag is enabled
     * @param ruleId  the rule identifier
     * @param json    a {@link JSONObject} containing the typed variables for this flag;
     *                the object is defensively copied, and if the copy fails an
     *                empty {@code JSONObject} is used
     */
    FeatureFlag(final String key, final boolean enabled, final String ruleId, final JSONObject json) {
        // key and ruleId must be non-null, or equals throws NullPointerException when called on
        // this flag.
        this.key = key;
        this.enabled = enabled;
        this.ruleId = ruleId;

        JSONObject copy;
        // Round-tripping through text detaches the copy, so later changes to the caller's object
        // do not reach this flag. A null json throws NullPointerException here, which the catch
        // does not cover.
        try {
            copy = new JSONObject(json.toString());
        } catch (final JSONException e) {
            // If the text cannot be parsed back, the flag holds an empty object and every variable
            // getter returns its default.
            copy = new JSONObject();
        }
        this.json = copy;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Two {@code FeatureFlag} instances are considered equal if they have the same
     * {@code key}, {@code enabled}, {@code ruleId} and structurally equal {@code json}.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeatureFlag)) return false;

        FeatureFlag that = (FeatureFlag) o;
        // json is compared here but left out of hashCode; that is consistent because equal flags
        // always share key, enabled and ruleId.
        return enabled == that.enabled
                && key.equals(that.key)
                && ruleId.equals(that.ruleId)
                && JsonUtils.jsonEquals(json, that.json);
    }

    /**
     * Returns a boolean variable by key.
     *
     * <p>If the variable does not exist or is not a boolean, {@code def} is returned.
     *
     * @param key the variable key
     * @param def the default value returned when the variable is absent or not a boolean
     * @return the boolean value, or {@code def}
     */
    public boolean getBool(final String key, final boolean def) {
        // Only a real Boolean counts; the string "true" or the number 1 returns def.
        final Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (boolean) value;
        }
        return def;
    }

    /**
     * Returns a copy of a JSONArray variable by key.
     * <p>
     * If the variable does not exist or is not a JSONArray, {@code def} is returned.
     *
     * @param key the variable key
     * @param def the default value returned when the variable is absent or not a JSONArray
     * @return the JSONArray value, or {@code def}
     */
    public JSONArray getJsonArray(final String key, final JSONArray def) {
        final Object value = json.opt(key);
        if (value instanceof JSONArray) {
            final JSONArray array = (JSONArray) value;
            try {
                // A fresh copy is returned on each call, so callers may modify it without changing
                // the flag.
                return new JSONArray(array.toString());
            } catch (final JSONException ignored) {}
            // Reached only if the copy fails to parse; the result is an empty array, not def.
            return new JSONArray();
        }
        return def;
    }

    /**
     * Returns a copy of a JSONObject variable by key.
     * <p>
     * If the variable does not exist or is not a JSONObject, {@code def} is returned.
     *
     * @param key the variable key
     * @param def the default value returned when the variable is absent or not a JSONObject
     * @return the JSONObject value, or {@code def}
     */
    public JSONObject getJsonObject(final String key, final JSONObject def) {
        final Object value = json.opt(key);
        if (value instanceof JSONObject) {
            final JSONObject obj = (JSONObject) value;
            try {
                // Same as getJsonArray: each call returns a detached copy, and a failed copy gives
                // an empty object rather than def.
                return new JSONObject(obj.toString());
            } catch (final JSONException ignored) {}
            return new JSONObject();
        }
        return def;
    }

    /**
     * Returns the key identifying this feature flag.
     *
     * @return the feature flag key
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns a double variable by key.
     *
     * <p>If the variable does not exist or is not a number, {@code def} is returned.
     *
     * @param key the variable key
     * @param def the default value returned when the variable is absent or not a number
     * @return the double value, or {@code def}
     */
    public double getNumber(final String key, final double def) {
        Object value = json.opt(key);
        // Any Number is widened to double; longs above 2^53 lose precision, e.g. 9007199254740993
        // reads as 9007199254740992.0.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return def;
    }

    /**
     * Returns the rule identifier of this feature flag.
     *
     * @return the rule identifier
     */
    public String getRuleId() {
        return ruleId;
    }

    /**
     * Returns a string variable by key.
     *
     * <p>If the variable does not exist or is not a string, {@code def} is returned.
     *
     * @param key the variable key
     * @param def the default value returned when the variable is absent or not a string
     * @return the string value, or {@code def}
     */
    public String getString(final String key, final String def) {
        final Object value = json.opt(key);
        // A JSON null is JSONObject.NULL rather than a String, so it yields def; numbers are not
        // converted to text either.
        if (value instanceof String) {
            return (String) value;
        }
        return def;
    }

    /**
     * {@inheritDoc}
     * <p>
     * The hash code is computed from {@code key}, {@code enabled} and {@code ruleId}.
     */
    @Override
    public int hashCode() {
        // Flags that differ only in their variables get the same hash, which the equals contract
        // allows.
        return Objects.hash(key, enabled, ruleId);
    }

    /**
     * Returns whether this feature flag is enabled.
     *
     * @return {@code true} if enabled, {@code false} otherwise
     */
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // Variables are left out, so two unequal flags can print identically.
        return "FeatureFlag{" +
                "key=" + key +
                ", enabled=" + enabled +
                ", ruleId=" + ruleId +
                '}';
    }
}
