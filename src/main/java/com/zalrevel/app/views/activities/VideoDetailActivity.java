/*
 * Displays one Post taken from the "post" intent extra: its featured image, title, content and a
 * favourite icon, with a network request that flips the favourite flag. The post field is the
 * shared state. onCreate reads it, toggleFavourite changes post.attributes.favourite only after an
 * expected response, and onBackPressed puts the post back into the result intent. setLoading swaps
 * a progress view and the content while a request runs. onResume and onDestroy add and remove the
 * screen in ZalrevelApplication.activeActivities.
 */
package com.zalrevel.app.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.e.a.c0.f;
import c.e.b.h;
import c.e.b.p;
import c.e.b.s.d_2;
import c.g.a.b.c_2;

import com.google.gson.JsonObject;
import com.zalrevel.app.AppUtils;
import com.zalrevel.app.R;
import com.zalrevel.app.ZalrevelApplication;
import com.zalrevel.app.models.Post;

/**
 * Shows a post (video, gallery or news) and lets the user mark it as a favourite.
 */
public class VideoDetailActivity extends AppCompatActivity {

    private Post post;

    private ImageView favButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // onCreate dereferences this without a null check, so the starting intent must carry a
        // "post" extra.
        post = getIntent().getParcelableExtra("post");

        c_2.b_2 builder = new c_2.b_2();
        builder.a(R.drawable.image_post_default);
        builder.b(R.drawable.image_post_default);
        builder.c(R.drawable.image_post_default);

        ImageView mediaImage = (ImageView) findViewById(R.id.media_image);
        if (post.attributes.featuredImage != null && !TextUtils.isEmpty(post.attributes.featuredImage.path)) {
            c.g.a.b.d_2.b().a(String.format("https://media-backend.example/%1$s", post.attributes.featuredImage.path),
                    mediaImage, builder.a());
        } else {
            mediaImage.setImageResource(R.drawable.image_post_default);
        }
        ((TextView) findViewById(R.id.title)).setText(post.attributes.title);
        ((TextView) findViewById(R.id.description)).setText(post.attributes.content);

        favButton = (ImageView) findViewById(R.id.fav);
        favButton.setImageResource(post.attributes.favourite ? R.drawable.fav_on : R.drawable.fav_off);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked first. When isNetworkAvailable returns false, this listener
                // does nothing further.
                if (AppUtils.requiresLogin(VideoDetailActivity.this)) {
                    AppUtils.showLoginRequired(VideoDetailActivity.this);
                } else if (AppUtils.isNetworkAvailable(VideoDetailActivity.this)) {
                    toggleFavourite();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The incoming intent is reused as the result, so the caller gets the post, with any
        // favourite change, under the same "post" key. setResult has to come before
        // super.onBackPressed finishes the activity.
        Intent intent = getIntent();
        intent.putExtra("post", post);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed so the toolbar arrow also returns the post as the
            // result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        ZalrevelApplication.activeActivities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The screen is added on each resume and removed only in onDestroy, so it stays listed
        // while paused or stopped.
        ZalrevelApplication.activeActivities.add(this);
        super.onResume();
    }

    public void setLoading(boolean loading) {
        findViewById(R.id.load_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        findViewById(R.id.content).setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds the post to the favourites (POST favourites) or removes it (DELETE favourites/{id}).
     */
    public void toggleFavourite() {
        setLoading(true);

        // The flag is read, not changed, here. An unfavourited post is added and a favourited one
        // removed, and the flag only flips in the callback on the expected code.
        final boolean add = !post.attributes.favourite;
        d_2 request;
        if (add) {
            // For post 42 the body is {"favourite":{"post-id":42}}.
            JsonObject favourite = new JsonObject();
            favourite.addProperty("post-id", post.id);
            JsonObject send = new JsonObject();
            send.add("favourite", favourite);
            request = h.c(this).a("https://media-backend.example/api/v1/favourites");
            request.a(send);
        } else {
            // The id goes in the path, e.g. .../favourites/42, and no JSON body is built.
            request = h.c(this).c("DELETE", String.format("https://media-backend.example/api/v1/favourites/%1$d", post.id));
        }

        if (ZalrevelApplication.debug) {
            Log.d("toggle_favourite", "add: " + add + " post: " + post.id);
        }

        // getUser is dereferenced without a null check. It relies on the login check in the click
        // listener, the only caller shown.
        request.b("Authorization", AppUtils.getUser(this).attributes.token)
                .a()
                .a()
                .b(new f<p<JsonObject>>() {
                    @Override
                    public void a(Exception e, p<JsonObject> result) {
                        // This failure text stays unless a branch below replaces it. A null
                        // result, or any exception while reading it, keeps it.
                        String message = getString(add ? R.string.error_add_favourite : R.string.error_delete_favourite);

                        if (result == null) {
                            if (e != null && ZalrevelApplication.debug) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (ZalrevelApplication.debug) {
                                    Log.i("toggle_favourite", "Code: " + result.b().a() + " message: " + result.b().c());
                                }

                                // Success needs the exact code for the direction, 201 when adding
                                // and 204 when removing. Any other code, e.g. 200, leaves the flag
                                // and icon unchanged.
                                if (result.b().a() == (add ? 201 : 204)) {
                                    post.attributes.favourite = add;
                                    favButton.setImageResource(add ? R.drawable.fav_on : R.drawable.fav_off);
                                    message = getString(add ? R.string.success_add_favourites : R.string.success_delete_favourite);
                                } else if (result.b().a() == 422) {
                                    message = result.d().getAsJsonArray("errors").get(0).getAsJsonObject()
                                            .get("detail").getAsString();
                                } else if (result.b().a() == 401) {
                                    // Returning here skips both setLoading(false) and the toast.
                                    AppUtils.handleUnauthorized(VideoDetailActivity.this);
                                    return;
                                }
                            } catch (Exception ex) {
                                if (ZalrevelApplication.debug) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        setLoading(false);

                        // A detail string from a 422 body may be empty, and then no toast is
                        // shown.
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(VideoDetailActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
