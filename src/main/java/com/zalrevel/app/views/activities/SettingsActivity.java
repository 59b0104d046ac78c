/*
 * Shows a settings screen that opens four information screens and lets the user switch push
 * notifications on or off. The push switch mirrors the pushNotifications flag of the user stored
 * through AppUtils. A change made by the user goes to updatePushNotifications only when login
 * isn't required and a network is available; otherwise the switch flips back.
 * updatePushNotifications builds an "app-user" JSON body and hands it, with the PATCH method and
 * the stored token, to a request chain. Its callback saves the returned user on 200 and, except on
 * 401, resets the switch from the stored user, so the switch shows the saved state after success
 * or failure.
 */
package com.zalrevel.app.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import c.e.a.c0.f;
import c.e.b.h;
import c.e.b.p;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalrevel.app.ZalrevelApplication;
import com.zalrevel.app.R;
import com.zalrevel.app.AppUtils;
import com.zalrevel.app.models.User;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Kept as a field so the request callback can reset the switch once the reply arrives.
     */
    private Switch pushSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.terms_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, TermsAndConditionsActivity.class));
            }
        });

        findViewById(R.id.privacy_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, PrivacyActivity.class));
            }
        });

        findViewById(R.id.software_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, SoftwareLicensingActivity.class));
            }
        });

        findViewById(R.id.legals_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, LegalsActivity.class));
            }
        });

        pushSwitch = (Switch)findViewById(R.id.push_switch);
        // The initial state is set before the listener is attached, so this call sends no request.
        pushSwitch.setChecked(AppUtils.getUser(this).attributes.pushNotifications);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // the switch is only being put back to the saved value
                if(isChecked == AppUtils.getUser(SettingsActivity.this).attributes.pushNotifications) return;
                if(AppUtils.requiresLogin(SettingsActivity.this)) {
                    AppUtils.showLoginRequired(SettingsActivity.this);
                    // Calling setChecked inside the listener fires it again with the restored
                    // value, which now equals the saved flag, so the early return stops any loop.
                    buttonView.setChecked(!isChecked);
                } else if(AppUtils.isNetworkAvailable(SettingsActivity.this)){
                    updatePushNotifications(isChecked);
                } else {
                    // When offline, the toggle is reverted with no message to the user.
                    buttonView.setChecked(!isChecked);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The activity is added on every resume but removed only here, so it stays in
        // activeActivities while paused or stopped.
        ZalrevelApplication.activeActivities.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        // The home item still goes on to the superclass after finish().
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        ZalrevelApplication.activeActivities.add(this);
        super.onResume();
    }

    public void updatePushNotifications(boolean active) {
        JsonObject json = new JsonObject();
        JsonObject dataUser = new JsonObject();

        // With active false the body is {"app-user":{"push-notifications":false}}; only when
        // enabling is a "device" object with os, token and unique-identifier added.
        dataUser.addProperty("push-notifications", active);
        if(active) {
            JsonObject deviceObject = new JsonObject();
            deviceObject.addProperty("os", "android");
            deviceObject.addProperty("token", AppUtils.getPushToken(this));
            deviceObject.addProperty("unique-identifier", AppUtils.getDeviceId(this));
            dataUser.add("device", deviceObject);
        }
        json.add("app-user", dataUser);

        // %1$s is replaced by the stored user's id, so an id of 42 gives a path ending in
        // app-users/42.
        final String url = String.format("https://api-host.example/api/v1/app-users/%1$s", AppUtils.getUser(this).id);
        // Captured as final so the callback can put this token on the user it saves.
        final String token = AppUtils.getUser(this).attributes.token;
        if (ZalrevelApplication.debug) {
            Log.d("update_push", "url: " + url);
            // Logs only whether a token exists, never its value.
            Log.d("update_push", "token present: " + !TextUtils.isEmpty(token));
            Log.d("update_push", "dataUser: " + dataUser);
        }

        // The chain receives "PATCH", the url, the token as the Authorization value and the json
        // body; the anonymous callback's a method gets an exception, a result or both.
        h.c(SettingsActivity.this).c("PATCH", url).b("Authorization", token).a(json).a().a().b(new f<p<JsonObject>>() {

            public void a(Exception e, p<JsonObject> result) {
                // The message is cleared only in the 200 branch, so a null result, a thrown
                // exception or any other code ends in the toast.
                String error = getString(R.string.error_active_push);

                if (result == null) {
                    if (e != null && ZalrevelApplication.debug) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (ZalrevelApplication.debug) {
                            Log.i("update_push", "Code: " + result.b().a() + " message: " + result.b().c());
                            if (result.d() != null) {
                                Log.i("update_push", "Result: " + result.d().toString());
                            } else {
                                Log.w("update_push", "Exception: " + result.a().getMessage());
                            }
                        }

                        switch (result.b().a()) {
                            case 200:
                                // The "data" object of the reply is parsed into a User, and the
                                // token captured before the request is set on it before it
                                // replaces the saved user.
                                User user = new Gson().fromJson(result.d().getAsJsonObject("data"), User.class);
                                user.attributes.token = token;

                                if (ZalrevelApplication.debug) {
                                    Log.d("update_push", "onCompleted: token present: " + !TextUtils.isEmpty(user.attributes.token));
                                    Log.d("update_push", "onCompleted: User ID: " + user.id);
                                    Log.d("update_push", "onCompleted: User Name: : " + user.attributes.name);
                                }
                                AppUtils.saveUser(SettingsActivity.this, user);
                                error = "";
                                break;

                            case 401:
                                // Returns before the toast and the switch reset, leaving the
                                // response to AppUtils.handleUnauthorized.
                                AppUtils.handleUnauthorized(SettingsActivity.this);
                                return;
                        }
                    } catch (Exception ex) {
                        // A parsing failure ends here with the error message still set, so the
                        // toast is shown.
                        if(ZalrevelApplication.debug) {
                            ex.printStackTrace();
                        }
                    }
                }

                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(SettingsActivity.this, error, Toast.LENGTH_LONG).show();
                }

                // Reset the switch state
                pushSwitch.setChecked(AppUtils.getUser(SettingsActivity.this).attributes.pushNotifications);
            }
        });
    }
}
