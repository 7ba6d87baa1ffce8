/* Stand-in for Firebase Performance's FirebasePerfUrlConnection (stubs/): Firebase Performance is not served here, so this is a small replacement. */
package com.google.firebase.perf.network;

/**
 * Network monitoring hook. No performance data is collected here, so the connection is returned
 * unwrapped; callers cast it back to HttpURLConnection or URLConnection.
 */
public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
