/*
 * Binds a list of Post to RecyclerView rows inflated from item_post. The list is kept by
 * reference, so the caller changes it and then notifies. Posts of type "advertisings" hide the
 * title and pass attributes.imageUrl to d_2. Other posts show the title and pass a URL built from
 * featuredImage.path. Taps go to an optional PostClickListener along with the position.
 */
package com.zalrevel.app.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.g.a.b.c_2;
import c.g.a.b.d_2;

import com.zalrevel.app.R;
import com.zalrevel.app.models.Post;

import java.util.List;

/**
 * Grid of posts for the home feed; an "advertisings" item shows the ad's image.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {

    public interface PostClickListener {
        void onPostClick(Post post, int position);
    }

    private final Context context;
    private final List<Post> posts;
    private PostClickListener postClickListener;
    /**
     * Built once in the constructor, with image_post_default given to each of the builder's three
     * setters, and shared by every row.
     */
    private final c_2 imageOptions;

    public PostAdapter(Context context, List<Post> posts) {
        this.context = context;
        this.posts = posts;
        c_2.b_2 builder = new c_2.b_2();
        builder.a(R.drawable.image_post_default);
        builder.b(R.drawable.image_post_default);
        builder.c(R.drawable.image_post_default);
        imageOptions = builder.a();
    }

    public void setPostClickListener(PostClickListener postClickListener) {
        this.postClickListener = postClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Post post = posts.get(position);
        // TextUtils.equals accepts a null type, which then takes the normal branch.
        if (TextUtils.equals(post.type, "advertisings")) {
            holder.title.setVisibility(View.GONE);
            d_2.b().a(post.attributes.imageUrl, holder.image, imageOptions);
        } else {
            // Visibility is set in both branches because a recycled holder may still carry GONE
            // from an ad.
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(post.attributes.title);
            String path = post.attributes.featuredImage != null ? post.attributes.featuredImage.path : null;
            // A null or empty path passes null rather than a URL that ends at the host.
            d_2.b().a(TextUtils.isEmpty(path) ? null : "https://media-backend.example/" + path, holder.image, imageOptions);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives the
                // click.
                if (postClickListener != null) {
                    // This is the position at bind time; it is not recomputed if the list changes
                    // before the tap.
                    postClickListener.onPostClick(post, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.media_image);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
