// Stand-in for the Facebook SDK's login manager (code name com.facebook.l0.m).
package com.facebook.l0;

import android.app.Activity;

import com.facebook.a;
import com.facebook.e_2;
import com.facebook.h;
import com.facebook.j;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class m {
    private static final m INSTANCE = new m();
    private static JSONObject account;

    private h<o> callback;
    private a current;

    public static m b() {
        return INSTANCE;
    }

    /**
     * Sets the account a login signs in as (keys id, first_name, last_name, email, third_party_id,
     * birthday, picture); null makes a login cancel.
     */
    public static synchronized void setAccount(JSONObject account) {
        m.account = account;
    }

    /** Logs out: forgets the current token. */
    public void a() {
        current = null;
    }

    public void a(e_2 callbackManager, h<o> callback) {
        this.callback = callback;
    }

    /** Logs in synchronously, answering the registered callback. */
    public void a(Activity activity, Collection<String> permissions) {
        JSONObject signedIn;
        synchronized (m.class) {
            signedIn = account;
        }
        if (callback == null) {
            return;
        }
        if (signedIn == null) {
            callback.onCancel();
            return;
        }
        if (!signedIn.has("id")) {
            callback.a(new j("The account has no id"));
            return;
        }
        try {
            current = new a(new JSONObject(signedIn.toString()));
        } catch (JSONException e) {
            callback.a(new j(e.getMessage()));
            return;
        }
        callback.a(new o(current));
    }
}
