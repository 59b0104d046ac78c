// Stand-in for the Facebook SDK's login manager (code name com.facebook.l0.m).
package com.facebook.l0;

import android.app.Activity;

import com.facebook.a;
import com.facebook.e_2;
import com.facebook.h;

import java.util.Collection;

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
    public static void setAccount(JSONObject account) {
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
        if (account == null) {
            callback.onCancel();
        } else {
            current = new a(account);
            callback.a(new o(current));
        }
    }
}
