package com.zalrevel.app;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.support.design.widget.BottomNavigationView;

import backend.ApiServer;

import com.zalrevel.app.models.Post;
import com.zalrevel.app.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts the app in its host: run with {@code mvn -q test -Dtest=StartApp}.
 * The backend stand-in is started on a free port and the request library is pointed at it;
 * MainActivity is launched past the walkthrough and what the main screen lists is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take a free port; this class does not extend AppTestBase, so it
        // sets itself up.
        ApiServer server = ApiServer.start(0);
        System.setProperty("zalrevel.api", "http://127.0.0.1:" + server.port());
        // The finally block stops the server even when launching or printing fails.
        try {
            // Skips the walkthrough so the main screen is what gets printed.
            AppUtils.setWalkthroughShown(RuntimeEnvironment.getApplication(), true);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Object home = main.getSupportFragmentManager().findFragmentById(R.id.container);
            Field field = home.getClass().getDeclaredField("posts");
            field.setAccessible(true);
            System.out.println("Home (" + ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount() + " items):");
            // Reads the same private "posts" field as HomeFeedTest.
            for (Post post : (List<Post>) field.get(home)) {
                // Prints the item type when postableType is null.
                System.out.println("  [" + (post.attributes.postableType != null ? post.attributes.postableType : post.type) + "] " + post.attributes.title);
            }
            ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_tv_shows);
            ListView shows = (ListView) main.findViewById(R.id.tv_shows_list);
            System.out.println("TV shows today:");
            for (int i = 0; i < shows.getAdapter().getCount(); i++) {
                Post show = (Post) shows.getAdapter().getItem(i);
                System.out.println("  " + show.attributes.hour + " " + show.attributes.title);
            }
        } finally {
            server.stop();
        }
    }
}
