/*
 * Covers how MainActivity starts: the walkthrough on a first run, then the bottom navigation and
 * the settings and profile menu items.
 */
package com.zalrevel.app;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.zalrevel.app.fragments.FavoritesFragment;
import com.zalrevel.app.fragments.TvShowsFragment;
import com.zalrevel.app.views.activities.MainActivity;
import com.zalrevel.app.views.activities.SettingsActivity;
import com.zalrevel.app.views.activities.WalkthroughActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartOpensTheWalkthroughAndItsLastPageClosesIt() {
        // Clearing the flag that startBackend set makes MainActivity start WalkthroughActivity.
        AppUtils.setWalkthroughShown(context(), false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WalkthroughActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        ViewPager pager = (ViewPager) walkthrough.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps straight to the last of the three pages and idles so its view is laid out;
        // clicking the image in the pager's last child then sets the flag and finishes the
        // walkthrough.
        pager.setCurrentItem(2, false);
        idle();
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.walkthrough_image).performClick();
        assertTrue(AppUtils.isWalkthroughShown(context()));
        assertTrue(walkthrough.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the flag set, a new MainActivity starts nothing.
        assertEquals(null, nextStarted(again));
    }

    @Test
    public void mainScreenSwitchesBetweenHomeTvShowsAndFavouritesAndOpensSettingsAndProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView posts = (RecyclerView) main.findViewById(R.id.recyclerview);
        // The home feed's first page holds 11 entries.
        assertEquals(11, posts.getAdapter().getItemCount());

        BottomNavigationView navigation = (BottomNavigationView) main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.nav_tv_shows);
        // Each tab puts its own fragment in container, which the instanceof checks read back.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TvShowsFragment);
        navigation.setSelectedItemId(R.id.nav_favorites);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FavoritesFragment);

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_profile);
        // With no login the profile item only shows a dialog; its positive button opens
        // RegisterActivity and the user stays logged out.
        assertTrue(latestDialog().isShowing());
        clickPositive();
        assertEquals("com.zalrevel.app.views.activities.RegisterActivity", nextStarted(main).getComponent().getClassName());
        assertFalse(AppUtils.isLoggedIn(context()));
    }
}
