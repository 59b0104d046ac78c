// Stand-in for the Facebook SDK's access token (code name com.facebook.a).
package com.facebook;

import org.json.JSONObject;

public class a {
    final JSONObject account;

    public a(JSONObject account) {
        this.account = account;
    }

    /** The signed-in user's id. */
    public String h() {
        return account.optString("id", null);
    }
}
