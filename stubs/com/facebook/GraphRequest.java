// Stand-in for the Facebook SDK, written for this app (not Facebook's code).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Answers requests from an in-memory score table instead of the Graph server.
// Callbacks are posted to the main thread after the call returns.
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    // user id -> score; a user's id serves as its name
    static final Map<String, Integer> scores = new HashMap<String, Integer>();

    // While true, every request fails, as the real SDK's do without a connection (set by the tests).
    public static boolean networkDown = false;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
                                            final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    /**
     * Unlike the Facebook SDK, which sends all requests as one batch and returns a
     * GraphRequestAsyncTask, this stub posts each request on its own and returns nothing.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
        for (GraphRequest request : requests) {
            request.executeAsync();
        }
    }

    /**
     * Unlike the Facebook SDK, whose executeAsync returns a GraphRequestAsyncTask and does the
     * request off the main thread, this stub returns nothing and runs the request itself on the
     * main thread, so neither the request nor the callback happens before the main looper handles
     * the posted message.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (networkDown) {
            return error("no connection");
        }
        if (accessToken == null) {
            return error("no access token");
        }
        String userId = accessToken.getUserId();
        String path = graphPath == null ? "" : graphPath;
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        boolean get = httpMethod == null || httpMethod == HttpMethod.GET;
        try {
            if (get && path.equals("me")) {
                return ok(new JSONObject().put("id", userId));
            }
            if (!get && path.equals("me/scores")) {
                String score = parameters == null ? null : parameters.getString("score");
                int value;
                try {
                    value = Integer.parseInt(String.valueOf(score).trim());
                } catch (NumberFormatException e) {
                    return error("bad score: " + score);
                }
                scores.put(userId, value);
                return ok(new JSONObject().put("success", true));
            }
            if (get && path.equals("me/score")) {
                JSONArray data = new JSONArray();
                Integer score = scores.get(userId);
                if (score != null) {
                    data.put(scoreEntry(userId, score));
                }
                return ok(new JSONObject().put("data", data));
            }
            int slash = path.indexOf('/');
            if (get && slash > 0 && !path.startsWith("me/")
                    && path.substring(slash).equals("/scores")) {
                List<Map.Entry<String, Integer>> entries =
                        new ArrayList<Map.Entry<String, Integer>>(scores.entrySet());
                Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
                    @Override
                    public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                        int c = b.getValue().compareTo(a.getValue());
                        return c != 0 ? c : a.getKey().compareTo(b.getKey());
                    }
                });
                JSONArray data = new JSONArray();
                for (Map.Entry<String, Integer> e : entries) {
                    data.put(scoreEntry(e.getKey(), e.getValue()));
                }
                return ok(new JSONObject().put("data", data));
            }
        } catch (JSONException e) {
            return error(e.getMessage());
        }
        return error("unknown path: " + httpMethod + " " + graphPath);
    }

    private static JSONObject scoreEntry(String userId, int score) throws JSONException {
        JSONObject user = new JSONObject().put("id", userId).put("name", userId);
        return new JSONObject().put("user", user).put("score", score);
    }

    private static GraphResponse ok(JSONObject json) {
        return new GraphResponse(json, null);
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookRequestError(message));
    }
}
