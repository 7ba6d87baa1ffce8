/* Stand-in for Google Play services' GoogleSignInAccount (stubs/): the real Google sign-in service can't be had here. */
package com.google.android.gms.auth.api.signin;

/** The signed-in Google account, as read from the sign-in result. */
public class GoogleSignInAccount {

    private final String id;
    /**
     * No getEmail() here, unlike Play services.
     */
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String idToken) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
