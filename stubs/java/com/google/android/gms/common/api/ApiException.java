// Stand-in for Google Play services (a host service, not rebuilt): a failed call's status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
    }
}
