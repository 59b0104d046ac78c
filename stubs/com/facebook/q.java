// Stand-in for the Facebook SDK's graph request (code name com.facebook.q).
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class q {
    private final a token;
    private final String path;
    private Bundle parameters;
    private final f callback;
    private g meCallback;

    /**
     * The HTTP method argument is ignored here, whereas the SDK's graph request sends its call
     * with it.
     */
    public q(a token, String path, Bundle parameters, u method, f callback) {
        this.token = token;
        this.path = path;
        this.parameters = parameters;
        this.callback = callback;
    }

    /** The "me" request: answers with the signed-in account's requested fields. */
    public static q a(a token, g callback) {
        q request = new q(token, "me", null, u.GET, null);
        request.meCallback = callback;
        return request;
    }

    public void a(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Executes synchronously, answering the callback before returning. */
    public void b() {
        JSONObject account = token.account;
        String node = path.startsWith("/") ? path.substring(1) : path;
        JSONObject json = new JSONObject();
        try {
            if (node.equals("me")) {
                String fields = parameters == null ? null : parameters.getString("fields");
                for (String field : (fields == null ? "id" : fields).split(",")) {
                    field = field.trim();
                    if (!field.isEmpty() && account.has(field)) {
                        json.put(field, account.get(field));
                    }
                }
                if (meCallback != null) {
                    meCallback.a(json, new t(json));
                }
            } else {
                if (node.equals(token.h() + "/picture")) {
                    JSONObject data = new JSONObject();
                    if (account.has("picture")) {
                        data.put("url", account.getString("picture"));
                    }
                    json.put("data", data);
                } else {
                    json.put("error", new JSONObject().put("message", "Unknown path: " + path));
                }
            }
        } catch (JSONException e) {
            throw new j(e.getMessage());
        }
        if (callback != null) {
            callback.a(new t(json));
        }
    }

    public interface g {
        void a(JSONObject object, t response);
    }

    public interface f {
        void a(t response);
    }
}
