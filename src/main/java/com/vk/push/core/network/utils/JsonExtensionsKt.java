/*
 * Maps each element of a JSONArray through a transform and returns the results as a List in array
 * order. An empty array gives an empty list.
 */
package com.vk.push.core.network.utils;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import lists.ListUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonExtensionsKt {
    public static final <T> List<T> map(JSONArray array, Function1<? super JSONObject, ? extends T> transform) throws JSONException {
        ArrayList<T> destination = new ArrayList<>(array.length());
        int i = 0;
        int size = array.length();
        while (i < size) {
            int it = i;
            i++;
            // getJSONObject throws JSONException when an element is not an object, so one bad
            // element fails the whole call and no partial list is returned.
            JSONObject jsonItemObject = array.getJSONObject(it);
            destination.add(transform.invoke(jsonItemObject));
        }
        return ListUtils.toList(destination);
    }
}
