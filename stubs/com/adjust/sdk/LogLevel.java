/* Stand-in for the Adjust SDK's LogLevel (stubs/): the real SDK is an attribution service that can't be had here. */
package com.adjust.sdk;

/** How much the SDK itself would log. SUPRESS (spelled as in the SDK) silences it. */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
