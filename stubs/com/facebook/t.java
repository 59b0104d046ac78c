// Stand-in for the Facebook SDK's graph response (code name com.facebook.t).
package com.facebook;

import org.json.JSONObject;

public class t {
    private final JSONObject json;

    public t(JSONObject json) {
        this.json = json;
    }

    public JSONObject b() {
        return json;
    }
}
