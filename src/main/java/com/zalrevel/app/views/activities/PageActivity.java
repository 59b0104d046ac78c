/*
 * Base screen for a text page fetched by slug; a subclass supplies only getSlug(). onCreate sets
 * up a toolbar with an up button and calls loadPage. When online, loadPage shows the progress view
 * and passes the URL ending in the slug, along with the stored token, to the h call chain. On code
 * 200 it fills the title and description from a PageInfo read from the "data" object. A 401 ends
 * the session; every other outcome hides the progress and shows an error toast.
 */
package com.zalrevel.app.views.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import c.e.a.c0.f;
import c.e.b.h;
import c.e.b.p;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalrevel.app.AppUtils;
import com.zalrevel.app.R;
import com.zalrevel.app.ZalrevelApplication;
import com.zalrevel.app.models.PageInfo;

/**
 * Shows one page of the backend ({@link PageInfo}), found by its slug.
 */
public abstract class PageActivity extends AppCompatActivity {

    /**
     * Becomes the last segment of the page URL; LegalsActivity returns "legals".
     */
    protected abstract String getSlug();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is left empty because the page title is shown in the content instead.
        getSupportActionBar().setTitle("");

        loadPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Progress and content are always shown in opposite states.
     */
    public void setLoading(boolean loading) {
        findViewById(R.id.load_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        findViewById(R.id.content).setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    public void loadPage() {
        // When offline it returns before setLoading(true), so the content area stays visible but
        // empty and no message is shown.
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        setLoading(true);

        // %1$s puts the slug into the path, so "legals" gives a URL ending in /pages/legals.
        String url = String.format("https://api-host.example/api/v1/pages/%1$s", getSlug());
        if (ZalrevelApplication.debug) {
            Log.d("get_page", "url: " + url);
        }

        h.c(this)
                .a(url)
                .b("Authorization", AppUtils.getUser(this).attributes.token)
                .a()
                .a()
                .b(new f<p<JsonObject>>() {
                    @Override
                    public void a(Exception e, p<JsonObject> result) {
                        // The error text is the default and is cleared only after the page has
                        // been shown.
                        String message = getString(R.string.error_get_page);

                        if (result == null) {
                            if (e != null && ZalrevelApplication.debug) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (ZalrevelApplication.debug) {
                                    Log.i("get_page", "Code: " + result.b().a() + " message: " + result.b().c());
                                }

                                if (result.b().a() == 200) {
                                    // Gson maps the "data" object onto PageInfo. A missing object
                                    // or missing attributes throws, and the catch keeps the error
                                    // message.
                                    PageInfo page = new Gson().fromJson(result.d().getAsJsonObject("data"), PageInfo.class);
                                    ((TextView) findViewById(R.id.title)).setText(page.attributes.title);
                                    ((TextView) findViewById(R.id.description)).setText(page.attributes.content);
                                    message = null;
                                } else if (result.b().a() == 401) {
                                    AppUtils.handleUnauthorized(PageActivity.this);
                                    // Returns before setLoading(false) and the toast, since
                                    // handleUnauthorized is finishing every screen.
                                    return;
                                }
                            } catch (Exception ex) {
                                if (ZalrevelApplication.debug) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        // Runs for every outcome except 401, so the progress view is hidden after
                        // a failure as well.
                        setLoading(false);

                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(PageActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
