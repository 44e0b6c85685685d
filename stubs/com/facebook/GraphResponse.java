// Stand-in for the Facebook SDK (sign-in is not rebuilt; no network): the answer to a Graph request; its JSON is null when the Graph refused it.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (jsonObject == null ? "error" : jsonObject.toString()) + "}";
    }
}
