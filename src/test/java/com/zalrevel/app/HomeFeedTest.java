/*
 * Drives the home feed of MainActivity against the backend: paging, tabs, the type filter, search,
 * taps on posts and ads, and the post a detail screen hands back. The feed's data is read through
 * posts(), which reaches the home fragment's private list by reflection. The assertions therefore
 * see what the fragment holds, not what the RecyclerView has laid out.
 */
package com.zalrevel.app;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.zalrevel.app.models.Post;
import com.zalrevel.app.ui.adapters.PostAdapter;
import com.zalrevel.app.views.activities.MainActivity;
import com.zalrevel.app.views.activities.VideoDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFeedTest extends AppTestBase {

    private MainActivity main;

    private RecyclerView start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the first page request finish before the list is read.
        idle();
        return (RecyclerView) main.findViewById(R.id.recyclerview);
    }

    @SuppressWarnings("unchecked")
    private List<Post> posts() throws Exception {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Renaming the fragment's posts field breaks this lookup; the list object itself is
        // returned, so a caller holding it sees later changes.
        Field field = home.getClass().getDeclaredField("posts");
        field.setAccessible(true);
        return (List<Post>) field.get(home);
    }

    private void tap(RecyclerView list, int position) {
        // Builds and binds a fresh holder of view type 0 for any position, the ad included, and
        // clicks it, so the tap runs the listener bound for that position whether or not the row
        // is on screen.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        ((PostAdapter) list.getAdapter()).onBindViewHolder((PostAdapter.ViewHolder) holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void feedShowsAFullPageWithAnAdThenTheNextPageOnScroll() throws Exception {
        RecyclerView list = start();
        List<Post> posts = posts();
        assertEquals(11, posts.size());
        assertEquals(13, posts.get(0).id);
        // The first page holds 11 entries, post 13 first and an ad at index 10, which the grid
        // lays across 2 spans.
        assertEquals("advertisings", posts.get(10).type);
        assertEquals(2, ((android.support.v7.widget.GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(10));

        list.scrollToPosition(10);
        idle();
        // The listener stored in RecyclerView's own field is called by reflection as if a scroll
        // had stopped at the last entry; the next page then grows the same list from 11 to 14,
        // ending with post 1.
        Field listener = RecyclerView.class.getDeclaredField("mScrollListener");
        listener.setAccessible(true);
        ((RecyclerView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(14, posts.size());
        assertEquals(1, posts.get(13).id);
    }

    @Test
    public void tabsTypeFilterAndSearchReloadTheFeed() throws Exception {
        start();
        ((TabLayout) main.findViewById(R.id.item_type_tab)).getTabAt(2).select();
        for (Post post : posts()) {
            assertTrue(post.attributes.featured);
        }
        assertEquals(4, posts().size());

        ((TabLayout) main.findViewById(R.id.item_type_tab)).getTabAt(0).select();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();
        search.findViewById(R.id.search_button).performClick();
        search.setQuery("ocean", true);
        assertEquals(1, posts().size());
        assertEquals("Ocean Documentary", posts().get(0).attributes.title);
        View close = search.findViewById(R.id.search_close_btn);
        // SearchView's close button first clears a non-empty query and stays visible; the second
        // click closes the search, which reloads all 11 entries.
        close.performClick();
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(11, posts().size());

        shadowOf(main).clickMenuItem(R.id.action_filter);
        // Filter option 2 leaves three posts, the first of type NewsPost.
        latestDialog().getListView().performItemClick(null, 2, 2);
        clickPositive();
        assertEquals(3, posts().size());
        assertEquals("NewsPost", posts().get(0).attributes.postableType);
    }

    @Test
    public void tappingAPostOpensItsDetailAndAnAdOpensItsLink() throws Exception {
        RecyclerView list = start();
        tap(list, 0);
        Intent detail = nextStarted(main);
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(13, ((Post) detail.getParcelableExtra("post")).id);

        // Position 10 is the ad, and its tap starts an ACTION_VIEW intent for its url instead of a
        // detail screen.
        tap(list, 10);
        Intent link = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(posts().get(10).attributes.url, link.getData().toString());
    }

    @Test
    public void postDetailTogglesTheFavouriteAndHandsThePostBack() throws Exception {
        loginDemo();
        start();
        Post post = posts().get(1);
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(context(), VideoDetailActivity.class).putExtra("post", post)).setup().get();
        assertEquals(post.attributes.title, ((android.widget.TextView) detail.findViewById(R.id.title)).getText().toString());

        // Three clicks turn the favourite on, off and on again, so the post handed back on back
        // press must end as a favourite.
        detail.findViewById(R.id.fav).performClick();
        assertEquals(context().getString(R.string.success_add_favourites), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.fav).performClick();
        detail.findViewById(R.id.fav).performClick();
        detail.onBackPressed();
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Post returned = result.getParcelableExtra("post");
        assertTrue(returned.attributes.favourite);

        // The fragment gets the result directly with request code 201 and updates its entry at
        // index 1.
        main.getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(201, Activity.RESULT_OK, result);
        assertTrue(posts().get(1).attributes.favourite);
    }
}
