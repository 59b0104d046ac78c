/*
 * Shows a list of TV show Posts in item_tv_show rows with the title, the hour and an alarm mark
 * whose visibility follows attributes.typeAlarm. The list is held by reference, so the caller
 * edits it and notifies. Item ids are the show ids.
 */
package com.zalrevel.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrevel.app.R;
import com.zalrevel.app.models.Post;

import java.util.List;

/**
 * The TV shows of a day: title, hour, and a mark when a reminder is set (types 1 to 3; any other value is no reminder).
 */
public class TvShowAdapter extends BaseAdapter {

    private final Context context;
    private final List<Post> tvShows;

    public TvShowAdapter(Context context, List<Post> tvShows) {
        this.context = context;
        this.tvShows = tvShows;
    }

    @Override
    public int getCount() {
        return tvShows.size();
    }

    @Override
    public Object getItem(int position) {
        return tvShows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tvShows.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_tv_show, parent, false);
        Post tvShow = tvShows.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(tvShow.attributes.title);
        ((TextView) view.findViewById(R.id.hour)).setText(tvShow.attributes.hour);
        // Values 1 to 3 show the mark, while 0, negatives and 4 or more hide it. Visibility is set
        // on every bind so a recycled row never keeps the previous show's mark.
        view.findViewById(R.id.alarm).setVisibility(tvShow.attributes.typeAlarm > 0 && tvShow.attributes.typeAlarm < 4 ? View.VISIBLE : View.GONE);
        return view;
    }
}
