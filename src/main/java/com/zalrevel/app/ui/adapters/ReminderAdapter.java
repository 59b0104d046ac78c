/*
 * Shows reminder labels as single-choice rows and checks at most one of them. The row checked
 * follows selectedType, which the caller sets in the constructor or through setSelectedType and
 * reads back with getSelectedType. A value of 0 or below, or one above the label count, checks no
 * row.
 */
package com.zalrevel.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * The reminder choices of a TV show; the selected type is 1-based (row selectedType - 1 is checked).
 */
public class ReminderAdapter extends BaseAdapter {

    private final Context context;
    private final String[] types;
    /**
     * One-based: 0 means no choice, and 1 refers to types[0].
     */
    private int selectedType;

    public ReminderAdapter(Context context, String[] types, int selectedType) {
        this.context = context;
        this.types = types;
        this.selectedType = selectedType;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
        // Redrawing makes the visible rows run getView again, so the check moves to the new row.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public Object getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the platform single-choice layout having a CheckedTextView as its
        // root.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        view.setText(types[position]);
        // For example, selectedType 3 checks row 2, while 0 gives -1 and checks nothing.
        view.setChecked(position == selectedType - 1);
        return view;
    }
}
