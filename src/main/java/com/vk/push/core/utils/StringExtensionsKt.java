/*
 * Masks a sensitive string so that at most its last four characters stay visible.
 */
package com.vk.push.core.utils;

import io.sentry.util.Intrinsics;

public final class StringExtensionsKt {

    public static final String hideSensitive(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");

        int length = str.length();
        String masked = "****";
        // A string of eight characters or fewer becomes just "****". For example, "abcdefghij"
        // (ten characters) becomes "****ghij".
        if (length > 8) {
            // keep only the last four characters visible
            int fullLength = str.length();
            String tail = str.substring(fullLength - (4 > fullLength ? fullLength : 4));
            Intrinsics.checkNotNullExpressionValue(tail, "this as java.lang.String).substring(startIndex)");
            masked = "****".concat(tail);
        }
        return masked;
    }
}
