/* Stand-in for the Facebook SDK's Profile (stubs/): the real SDK is a sign-in service that can't be had here. */
package com.facebook;

/**
 * The signed-in user's public profile (id and name). The stand-in LoginManager sets it from the
 * login result and clears it on logOut; GraphRequest's "me" request answers from it.
 */
public final class Profile {

    private static volatile Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
