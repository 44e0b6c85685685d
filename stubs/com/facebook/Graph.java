// Stand-in for Facebook's Graph (sign-in is not rebuilt; no network): one signed-in user and that
// user's friends, read from stubs/facebook-graph.json or the file that the system property
// "facebook.graph" names, and the grants and tokens it has given that user.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Graph {
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static final Set<String> granted = new HashSet<>();
    private static final Set<String> validTokens = new HashSet<>();
    private static int lastId;

    private static JSONObject user() {
        String file = System.getProperty("facebook.graph", "stubs/facebook-graph.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new FacebookException("cannot read the Graph from " + file + ": " + e);
        }
    }

    public static String userId() {
        return user().optString("id");
    }

    public static String userName() {
        return user().optString("name");
    }

    public static List<String> friendIds() {
        List<String> ids = new ArrayList<>();
        JSONArray friends = user().optJSONArray("friends");
        for (int i = 0; friends != null && i < friends.length(); i++) {
            ids.add(friends.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    /** A new id for a post or a request of the user's. */
    public static String newId() {
        return userId() + "_" + (++lastId);
    }

    /** Signs the user in, with the asked permissions added to those already granted. */
    public static AccessToken signIn(Collection<String> permissions) {
        String userId = userId();
        granted.addAll(permissions);
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(), userId,
                granted, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        validTokens.add(token.getToken());
        return token;
    }

    /** The JSON that the Graph answers, or null for a token that is not valid or a path it lacks. */
    static JSONObject answer(AccessToken token, String path, Bundle parameters, HttpMethod method) {
        if (token == null || token.isExpired() || !validTokens.contains(token.getToken())) {
            return null;
        }
        try {
            if (method == HttpMethod.DELETE && path.startsWith("/me/permissions")) {
                granted.clear();
                validTokens.clear();
                return new JSONObject().put("success", true);
            }
            if (path.equals("/me/friends")) {
                return new JSONObject().put("data", user().optJSONArray("friends"));
            }
            if (path.equals("/me")) {
                String fields = parameters == null ? "id,name" : parameters.getString("fields", "id,name");
                JSONObject me = new JSONObject();
                for (String field : fields.split(",")) {
                    me.put(field.trim(), user().opt(field.trim()));
                }
                return me;
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }
}
