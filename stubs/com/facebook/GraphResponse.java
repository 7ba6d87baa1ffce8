/* Stand-in for the Facebook SDK's GraphResponse (stubs/): the real SDK is a sign-in service that can't be had here. */
package com.facebook;

import org.json.JSONObject;

/** The answer to a GraphRequest: either a JSON object or an error message. */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final String errorMessage;

    public GraphResponse(JSONObject jsonObject, String errorMessage) {
        this.jsonObject = jsonObject;
        this.errorMessage = errorMessage;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
