/*
 * Pairs two string-array resources by index into SoftwareLicensing items and shows each one in a
 * two-line list row. The toolbar's up arrow closes the screen.
 */
package com.zalrevel.app.views.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevel.app.R;
import com.zalrevel.app.models.SoftwareLicensing;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the libraries that the app uses and their licences.
 */
public class SoftwareLicensingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_software_licensing);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.software_licensing_tag);

        String[] names = getResources().getStringArray(R.array.software_names);
        String[] licenses = getResources().getStringArray(R.array.software_licenses);
        List<SoftwareLicensing> items = new ArrayList<>();
        // The loop runs over the names array only, so the licences array needs at least as many
        // entries. A shorter one throws ArrayIndexOutOfBoundsException, and extra licences are
        // never shown.
        for (int i = 0; i < names.length; i++) {
            items.add(new SoftwareLicensing(names[i], licenses[i]));
        }

        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<SoftwareLicensing>(this,
                android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses simple_list_item_2 and writes the item's
                // toString() into text1. Both text views are then overwritten, so rows show the
                // name and description whatever toString returns.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).name);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).description);
                return view;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home. The superclass handler
        // still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
