/*
 * Hosts a swipeable ViewPager of WalkthroughFragment pages, each built from its position. The
 * adapter's fixed count of 3 means positions 0 to 2 are requested. FragmentPagerAdapter keeps
 * created fragments in the fragment manager and calls getItem only when a page's fragment does not
 * exist yet.
 */
package com.zalrevel.app.views.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.zalrevel.app.R;
import com.zalrevel.app.fragments.WalkthroughFragment;

/**
 * The three walkthrough pages shown on the first start; the last one closes it.
 */
public class WalkthroughActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return WalkthroughFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }
}
