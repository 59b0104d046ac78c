/*
 * Backs an AdapterView of favourite posts with item_post2 rows. Each row shows the title, the
 * featured image or a default drawable, and a fav button that calls removeFavourite when a network
 * is available. removeFavourite passes "DELETE", a URL holding the post id, and the stored token
 * to the h call chain. In the callback it turns the code from result.b().a() into a toast: 204
 * also informs the OnPostRemoveListener, 422 shows the first error detail, and 401 ends the
 * session. The adapter never removes the post from its own list; that is left to the listener.
 */
package com.zalrevel.app.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.e.a.c0.f;
import c.e.b.h;
import c.e.b.p;
import c.g.a.b.d_2;

import com.google.gson.JsonObject;
import com.zalrevel.app.AppUtils;
import com.zalrevel.app.R;
import com.zalrevel.app.ZalrevelApplication;
import com.zalrevel.app.models.Post;

import java.util.List;

/**
 * Grid of the user's favourite posts; the favourite button removes the post from the favourites.
 */
public class PostAdapter2 extends BaseAdapter {

    /**
     * This adapter always calls onPostRemoved with ask set to true and never calls onPostUpdated.
     */
    public interface OnPostRemoveListener {
        void onPostRemoved(boolean ask, String postTitle, int position);

        void onPostUpdated(int position);
    }

    private final Context context;
    private final List<Post> posts;
    private OnPostRemoveListener onPostRemoveListener;

    public PostAdapter2(Context context, List<Post> posts) {
        this.context = context;
        this.posts = posts;
    }

    public void setOnPostRemoveListener(OnPostRemoveListener onPostRemoveListener) {
        this.onPostRemoveListener = onPostRemoveListener;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return posts.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is safe to reuse because the title, the image (in either branch) and the
        // click listener are all set again below.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_post2, parent, false);
        final Post post = posts.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(post.attributes.title);
        String path = post.attributes.featuredImage != null ? post.attributes.featuredImage.path : null;
        if (TextUtils.isEmpty(path)) {
            ((ImageView) view.findViewById(R.id.media_image)).setImageResource(R.drawable.image_post_default);
        } else {
            d_2.b().a("https://backoffice.example/" + path, (ImageView) view.findViewById(R.id.media_image));
        }
        view.findViewById(R.id.fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a tap does nothing and shows no message.
                if (AppUtils.isNetworkAvailable(context)) {
                    removeFavourite(post, position);
                }
            }
        });
        return view;
    }

    private void removeFavourite(final Post post, final int position) {
        // %1$d puts the int post id into the path.
        String url = String.format("https://backoffice.example/api/v1/favourites/%1$d", post.id);

        if (ZalrevelApplication.debug) {
            Log.d("delete_favourite", "url: " + url);
        }

        h.c(context)
                .c("DELETE", url)
                .b("Authorization", AppUtils.getUser(context).attributes.token)
                .a()
                .a()
                .b(new f<p<JsonObject>>() {
                    @Override
                    public void a(Exception e, p<JsonObject> result) {
                        // The message starts as the error text and is replaced only on 204 or 422.
                        // So a null result, an exception while reading, or any other code shows
                        // the error.
                        String message = context.getString(R.string.error_delete_favourite);

                        if (result == null) {
                            if (e != null && ZalrevelApplication.debug) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (ZalrevelApplication.debug) {
                                    Log.i("delete_favourite", "Code: " + result.b().a() + " message: " + result.b().c());
                                }

                                if (result.b().a() == 204) {
                                    message = context.getString(R.string.success_delete_favourite);
                                    if (onPostRemoveListener != null) {
                                        // Passes the title and the position captured when getView
                                        // ran.
                                        onPostRemoveListener.onPostRemoved(true, post.attributes.title, position);
                                    }
                                } else if (result.b().a() == 422) {
                                    // Takes detail from the first element of the body's "errors"
                                    // array. If any part is missing, the catch below keeps the
                                    // generic error.
                                    message = result.d().getAsJsonArray("errors").get(0).getAsJsonObject()
                                            .get("detail").getAsString();
                                } else if (result.b().a() == 401) {
                                    // Returns before the toast because the session is gone and the
                                    // open activities are being finished.
                                    AppUtils.handleUnauthorized(context);
                                    return;
                                }
                            } catch (Exception ex) {
                                if (ZalrevelApplication.debug) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        // An empty detail from a 422 means no toast at all.
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
