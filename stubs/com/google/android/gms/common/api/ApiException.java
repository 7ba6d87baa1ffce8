/* Stand-in for Google Play services' ApiException (stubs/): the real Play services library can't be had here. */
package com.google.android.gms.common.api;

/** A failed Play services call, identified by its status code (12501 = sign-in cancelled). */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * No getStatusCode() here, unlike Play services.
     */
    private final int statusCode;

    public ApiException(int statusCode) {
        super("Status code " + statusCode);
        this.statusCode = statusCode;
    }
}
