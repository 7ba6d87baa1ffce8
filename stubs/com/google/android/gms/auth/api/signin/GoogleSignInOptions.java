/* Stand-in for Google Play services' GoogleSignInOptions (stubs/): the real Google sign-in service can't be had here. */
package com.google.android.gms.auth.api.signin;

/** What a Google sign-in asks for: the user id, the email, and an id token for a server client id. */
public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, false, null);

    private final boolean requestId;
    private final boolean requestEmail;
    private final String serverClientId;

    private GoogleSignInOptions(boolean requestId, boolean requestEmail, String serverClientId) {
        this.requestId = requestId;
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    boolean isIdRequested() {
        return requestId;
    }

    boolean isEmailRequested() {
        return requestEmail;
    }

    /** Null when no id token was requested. */
    String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {

        private boolean requestId;
        private boolean requestEmail;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.requestId = options.requestId;
            this.requestEmail = options.requestEmail;
            this.serverClientId = options.serverClientId;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestId, requestEmail, serverClientId);
        }
    }
}
