/*
 * Checks the favourites tab of MainActivity against posts marked on the backend: listing, search,
 * filter, opening details and removing entries. It also checks how a result from a detail screen
 * and a rejected token change the list and the session. Each test logs in locally, marks posts
 * through favourite() and only then opens the tab, so the first load already sees them.
 */
package com.zalrevel.app;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import com.zalrevel.app.models.Post;
import com.zalrevel.app.models.User;
import com.zalrevel.app.views.activities.MainActivity;
import com.zalrevel.app.views.activities.TVShowDetailActivity;
import com.zalrevel.app.views.activities.VideoDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTestBase {

    private MainActivity main;

    private GridView openFavourites() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_favorites);
        // Idling lets the favourites load finish before the grid is read.
        idle();
        return (GridView) main.findViewById(R.id.media_list);
    }

    @Test
    public void favouritesListSearchFilterOpenAndRemove() throws Exception {
        loginDemo();
        favourite(1);
        favourite(4);
        favourite(13);
        GridView grid = openFavourites();
        assertEquals(3, grid.getAdapter().getCount());

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("ocean", true);
        // Posts 1, 4 and 13 were marked, so the grid starts with three entries, and the submitted
        // query cuts it to one.
        assertEquals(1, grid.getAdapter().getCount());

        shadowOf(main).clickMenuItem(R.id.action_filter);
        // Picking option 2 in the filter dialog and confirming leaves post 4 first; option 3 then
        // brings the count back to three.
        latestDialog().getListView().performItemClick(null, 2, 2);
        clickPositive();
        assertEquals(4, ((Post) grid.getAdapter().getItem(0)).id);

        shadowOf(main).clickMenuItem(R.id.action_filter);
        latestDialog().getListView().performItemClick(null, 3, 3);
        clickPositive();
        assertEquals(3, grid.getAdapter().getCount());

        // The last argument is the entry's id: position 2 is post 13, which opens
        // TVShowDetailActivity, and position 0 is post 1, which opens VideoDetailActivity.
        grid.performItemClick(null, 2, 13);
        assertEquals(TVShowDetailActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        grid.performItemClick(null, 0, 1);
        Intent detail = nextStarted(main);
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Clicking the heart of the entry at position 1, post 4, removes it at once, so two
        // entries remain and post 13 moves up to index 1.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.fav).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(13, ((Post) grid.getAdapter().getItem(1)).id);
    }

    @Test
    public void aPostUnfavouritedInItsDetailLeavesTheList() throws Exception {
        loginDemo();
        favourite(1);
        favourite(2);
        GridView grid = openFavourites();
        Post post = (Post) grid.getAdapter().getItem(0);
        post.attributes.favourite = false;
        // The result is fed to the fragment directly with request code 201; a post that comes back
        // with favourite false is dropped, leaving post 2 alone.
        main.getSupportFragmentManager().findFragmentById(R.id.container)
                .onActivityResult(201, Activity.RESULT_OK, new Intent().putExtra("post", post));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(2, ((Post) grid.getAdapter().getItem(0)).id);
    }

    @Test
    public void anUnauthorizedAnswerLogsTheUserOut() {
        User user = loginDemo();
        // A token the backend does not accept is saved before the tab opens, so the first request
        // is refused; the app then clears the login and token, finishes this activity and starts
        // MainActivity again.
        user.attributes.token = "expired-token";
        AppUtils.saveUser(context(), user);
        openFavourites();
        assertFalse(AppUtils.isLoggedIn(context()));
        assertEquals(null, AppUtils.getUser(context()).attributes.token);
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
