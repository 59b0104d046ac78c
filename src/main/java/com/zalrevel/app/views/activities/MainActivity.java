/*
 * Hosts the main screen: a toolbar, a bottom navigation that places HomeFragment, TvShowsFragment
 * or FavoritesFragment in R.id.container, and an options menu for profile and settings. While the
 * walkthrough flag is unset, creation also starts WalkthroughActivity on top; this class never
 * sets the flag. The profile entry needs a login and shows the register dialog to guests. The
 * activity adds itself to ZalrevelApplication.activeActivities in onResume and removes itself in
 * onDestroy, so handleUnauthorized can finish it.
 */
package com.zalrevel.app.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrevel.app.AppUtils;
import com.zalrevel.app.R;
import com.zalrevel.app.ZalrevelApplication;
import com.zalrevel.app.fragments.FavoritesFragment;
import com.zalrevel.app.fragments.HomeFragment;
import com.zalrevel.app.fragments.TvShowsFragment;

/**
 * The start: the walkthrough on the first run, then the posts, the TV shows and the favourites.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (!AppUtils.isWalkthroughShown(this)) {
            // Launched on every creation, including recreation, for as long as the flag stays
            // false.
            startActivity(new Intent(this, WalkthroughActivity.class));
        }

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.nav_tv_shows) {
                    showFragment(TvShowsFragment.newInstance());
                } else if (id == R.id.nav_favorites) {
                    showFragment(FavoritesFragment.newInstance());
                } else {
                    // Any other item id falls back to the home feed.
                    showFragment(HomeFragment.newInstance());
                }
                // Returning true makes the tapped item show as selected.
                return true;
            }
        });

        // Only on first creation; after recreation the fragment manager restores the fragment that
        // was shown.
        if (savedInstanceState == null) {
            showFragment(HomeFragment.newInstance());
        }
    }

    private void showFragment(Fragment fragment) {
        // commitNow applies the replace at once. Every selection builds a new fragment instance,
        // so the previous tab's state is not kept.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_profile) {
            // Guests get the register dialog instead of the profile.
            if (AppUtils.requiresLogin(this)) {
                AppUtils.showLoginRequired(this);
            } else {
                startActivity(new Intent(this, ProfileActivity.class));
            }
            return true;
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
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
        // Adding here keeps this screen in the list that handleUnauthorized finishes, from its
        // first resume until onDestroy removes it.
        ZalrevelApplication.activeActivities.add(this);
        super.onResume();
    }
}
