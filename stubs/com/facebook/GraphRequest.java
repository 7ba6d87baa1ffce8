/* Stand-in for the Facebook SDK's GraphRequest (stubs/): the real SDK is a sign-in service that can't be had here. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Graph API "me" request. There is no Graph API here, so it answers from the profile the
 * stand-in LoginManager kept at login: {"id": user id, "name": user name}. With no token, an
 * expired token, or a token whose user is not the signed-in profile, it answers
 * onCompleted(null, response with an error message). The answer is posted to the main looper.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, "An active access token must be used to query information about the current user.");
        }
        Profile profile = Profile.getCurrentProfile();
        if (profile == null || profile.getId() == null || !profile.getId().equals(accessToken.getUserId())) {
            return new GraphResponse(null, "Unknown user " + accessToken.getUserId());
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", profile.getId());
            me.put("name", profile.getName());
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }
}
