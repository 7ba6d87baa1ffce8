/* Stand-in for the Facebook SDK's FacebookException (stubs/): the real SDK is a sign-in service that can't be had here. */
package com.facebook;

/** A failed Facebook login, share or request. */
public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
