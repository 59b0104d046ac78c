/*
 * Gives every Robolectric test a running ApiServer and shared helpers. Before each test a server
 * is started, the request library's base address is set to its port and the walkthrough is marked
 * as shown; after the test the server is stopped. The static helpers log in the seeded user
 * locally, cut the network, drain the main looper and reach the newest dialog or started intent.
 * favourite() writes to the server directly with the seeded user's token.
 */
package com.zalrevel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import backend.ApiServer;

import com.google.gson.Gson;
import com.zalrevel.app.models.User;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for each test and points the request library at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Set anew in startBackend before every test; favourite() reads its port.
     */
    protected ApiServer server;

    @Before
    public void startBackend() {
        server = ApiServer.start(0);
        // The base address is built from the port the server reports, so no test hard-codes one.
        System.setProperty("zalrevel.api", "http://127.0.0.1:" + server.port());
        // Without this flag MainActivity opens WalkthroughActivity first, as StartTest shows when
        // it clears the flag.
        AppUtils.setWalkthroughShown(context(), true);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in as the seeded demo user. */
    protected static User loginDemo() {
        // The token demo-token is the one favourite() sends, and the birthday gives ProfileTest a
        // known age to check.
        User user = new Gson().fromJson("{\"id\":1,\"type\":\"app-users\",\"attributes\":{\"auth-token\":\"demo-token\","
                + "\"email\":\"demo@zalrevel.example\",\"name\":\"Demo\",\"lastname\":\"User\",\"birthday\":\"1990-05-17\"}}", User.class);
        AppUtils.saveUser(context(), user);
        AppUtils.savePassword(context(), "demo1234");
        AppUtils.setLoggedIn(context(), true);
        return user;
    }

    /** Marks a post as a favourite of the demo user, straight on the backend. */
    protected void favourite(int postId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v1/favourites").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "demo-token");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"favourite\":{\"post-id\":" + postId + "}}").getBytes("UTF-8"));
        // Getting the response code sends the body written above; the backend must answer 201
        // Created, so favourite(4) fails the test at once if post 4 cannot be marked.
        assertEquals(201, connection.getResponseCode());
    }

    protected static void goOffline() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }

    protected static void clickPositive() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the next queued intent off Robolectric's list, so two calls in a row see
        // two different starts, and null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
