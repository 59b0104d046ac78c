/*
 * Shows the signed-in user's favourite posts in a grid and loads them page by page from a remote
 * favourites endpoint. loadPosts is the one loader. A search submit, closing the search,
 * pull-to-refresh, the filter dialog's OK button, reaching the end of the grid and onViewCreated
 * all call it. It fills the posts list, which the adapter shares, and it sets nextUrl for the next
 * page. Tapping a post opens a detail screen with request code 201. When that screen returns,
 * onActivityResult drops the post if it is no longer a favourite. onViewCreated must run before
 * any load, because loadPosts uses the adapter and the refresh layout that it creates.
 */
package com.zalrevel.app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import c.e.a.c0.f;
import c.e.b.h;
import c.e.b.p;
import c.e.b.s.d_2;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalrevel.app.AppUtils;
import com.zalrevel.app.ZalrevelApplication;
import com.zalrevel.app.R;
import com.zalrevel.app.ui.adapters.PostAdapter2;
import com.zalrevel.app.models.Post;
import com.zalrevel.app.views.activities.TVShowDetailActivity;
import com.zalrevel.app.views.activities.VideoDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento que muestra la lista de favoritos.
 */
public class FavoritesFragment extends Fragment {
    private static final String TAG = "get_favourites";

    /**
     * Shared with the adapter and changed in place, never reassigned, so a notifyDataSetChanged
     * call is enough to show the new contents.
     */
    private List<Post> posts = new ArrayList<>();
    private PostAdapter2 adapter;

    private GridView gridView;
    /**
     * Address of the next page from the last answer. It is null before the first load and emptied
     * at the start of each load, so an empty or null value means there is no page to fetch.
     */
    private String nextUrl;

    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;
    /**
     * Empty means no type filter; otherwise it holds one of the three postable type values set by
     * the filter dialog.
     */
    private String postableFilter = "";

    // the latest favourites request: the answers of earlier ones are dropped
    private int lastRequest;

    public FavoritesFragment() {
    }


    /**
     * Request code 201 matches the one used when a detail screen is opened from the grid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                Post post = null;
                if (data.hasExtra("post")) {
                    post = data.getParcelableExtra("post");
                } else if (data.hasExtra("tv_show")) {
                    post = data.getParcelableExtra("tv_show");
                }
                if (post != null) {
                    for (int i = 0; i < posts.size(); i++) {
                        // The returned post must have the same id and type as the listed one, and
                        // its favourite flag must be false. For example, if the user removes the
                        // favourite on id 7, the entry with id 7 of that type leaves the list.
                        // Only the first match is removed.
                        if (posts.get(i).id == post.id && !post.attributes.favourite && TextUtils.equals(posts.get(i).type, post.type)) {
                            posts.remove(i);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, so searchView would stay null and the
        // refresh listener would fail when it reads the query.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Returning false leaves the SearchView's default submit handling in place.
                loadPosts(false, query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search reloads the first page with no title filter.
                loadPosts(false, "");
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gridView = (GridView) view.findViewById(R.id.media_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        View emptyView = view.findViewById(R.id.empty);

        adapter = new PostAdapter2(getActivity(), posts);
        adapter.setOnPostRemoveListener(new PostAdapter2.OnPostRemoveListener() {
            @Override
            public void onPostRemoved(boolean ask, String postTitle, int position) {
                // The entry is removed from the list only when ask is true; otherwise the grid is
                // left as it is.
                if (ask) {
                    posts.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPostUpdated(int position) {

            }
        });
        gridView.setAdapter(adapter);
        gridView.setEmptyView(emptyView);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The top of the first child is below 0 once the first row is scrolled partly off
                // screen. For example, a top of -40 turns pull-to-refresh off, so a downward drag
                // scrolls the grid instead of refreshing.
                int topRowVerticalPosition = (gridView == null || gridView.getChildCount() == 0) ?
                        0 : gridView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0 && firstVisibleItem == 0);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (gridView.getChildCount() > 0) {
                    // A load starts when the last adapter item is visible and its bottom fits
                    // inside the grid. The load also needs a next-page address, so it stops after
                    // the last page and while a load is running.
                    if ((gridView.getLastVisiblePosition() == (gridView.getAdapter().getCount() - 1))
                            && (gridView.getChildAt((gridView.getChildCount() - 1)).getBottom() <= gridView.getHeight())) {
                        // DO LOADING STUFF HERE
                        if (!TextUtils.isEmpty(nextUrl)) {
                            loadPosts(true, "");
                        }
                    }
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent videoDetail;
                // The activity is picked from postableType. The extra keys "tv_show" and "post"
                // are the ones onActivityResult reads back.
                if (TextUtils.equals(((Post) adapter.getItem(position)).attributes.postableType, "TvShowPost")) {
                    videoDetail = new Intent(getActivity(), TVShowDetailActivity.class);
                    videoDetail.putExtra("tv_show", (Post) adapter.getItem(position));
                } else {
                    videoDetail = new Intent(getActivity(), VideoDetailActivity.class);
                    videoDetail.putExtra("post", (Post) adapter.getItem(position));
                }
                startActivityForResult(videoDetail, 201);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh keeps the current search text, so the user sees the same filtered
                // results again.
                if (!TextUtils.isEmpty(searchView.getQuery().toString())) {
                    loadPosts(false, searchView.getQuery().toString());
                } else {
                    loadPosts(false, "");
                }
            }
        });

        // The type filter is reset each time the view is created, so a recreated view starts
        // unfiltered.
        postableFilter = "";
        loadPosts(false, "");
    }


    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    /**
     * Carga los posts favoritos.
     *
     * @param paginate Si es true indica que se usara paginacion para cargar datos
     * @param search   Texto a buscar en el titulo, vacio para no filtrar
     */
    private void loadPosts(boolean paginate, String search) {
        // When no user is signed in, nothing is requested and only the refresh spinner is stopped.
        if (AppUtils.isLoggedIn(getActivity())) {
            swipeRefreshLayout.setRefreshing(true);
            String url = String.format("https://backoffice.example/api/v1/favourites/%1$d/posts", AppUtils.getUser(getActivity()).id);
            // A paginated load continues from nextUrl. Any other load empties the list first, so
            // its results replace the old ones instead of being added to them.
            if (paginate && !nextUrl.isEmpty()) {
                url = nextUrl;
            } else {
                posts.clear();
                adapter.notifyDataSetChanged();
            }
            // nextUrl is cleared before the request, so the scroll listener cannot start a second
            // load for the same page while this one is running.
            nextUrl = "";
            // Each call takes a new number. The handler below compares it with lastRequest to find
            // out whether a newer load has started since.
            final int request = ++lastRequest;

            if (ZalrevelApplication.debug)
                Log.d(TAG, "url: " + url);

            d_2 builder = h.b(this)
                    .a(url)
                    .b("Authorization", AppUtils.getUser(this.getActivity()).attributes.token);
            // The type and title values are added only when they are not empty, so an empty filter
            // or search adds nothing.
            if (!TextUtils.isEmpty(postableFilter)) {
                builder.a("postable-type", postableFilter);
            }
            if (!TextUtils.isEmpty(search)) {
                builder.a("title", search);
            }
            if (ZalrevelApplication.debug)
                Log.i("get_post", "builder: " + builder.toString());

            builder.a()
                    .a()
                    .b(new f<p<JsonObject>>() {
                        @Override
                        public void a(Exception error, p<JsonObject> response) {
                            // If two loads start as requests 5 and 6, the answer to 5 finds
                            // lastRequest at 6 and is dropped. This stops stale results from being
                            // mixed into the list.
                            if (request != lastRequest) return;
                            // msg starts as the error text and is cleared only on success. A
                            // missing answer, an unhandled code or a parse exception therefore
                            // ends with a toast.
                            String msg = getString(R.string.error_get_comments);
                            if (response == null) {
                                if (error != null && ZalrevelApplication.debug)
                                    error.printStackTrace();
                            } else {
                                try {
                                    if (ZalrevelApplication.debug) {
                                        Log.i(TAG, "Code: " + response.b().a() + " message: " + response.b().c());
                                        if (response.d() != null) {
                                            Log.i(TAG, "Result: " + response.d().toString());
                                        } else {
                                            Log.w(TAG, "Exception: " + response.a().getMessage());
                                        }
                                    }

                                    // The entries of the "data" array are added to the existing
                                    // list, which keeps earlier pages during pagination.
                                    if (response.b().a() == 200) {
                                        List<Post> loadedPosts = new Gson().fromJson(response.d().getAsJsonArray("data"), new TypeToken<List<Post>>() {
                                        }.getType());
                                        posts.addAll(loadedPosts);

                                        // Obtiene las alarmas establecidas
                                        List<Post> alarms = AppUtils.getTvShowAlarms(getActivity());
                                        // Alarm settings are matched by id alone and copied onto
                                        // every listed post with that id.
                                        if (alarms != null) {
                                            for (int i = 0; i < posts.size(); i++) {
                                                for (Post item : alarms) {
                                                    if (posts.get(i).id == item.id) {
                                                        posts.get(i).attributes.typeAlarm = item.attributes.typeAlarm;
                                                    }
                                                }
                                            }
                                        }

                                        // nextUrl is set only when links.next exists and is not
                                        // empty; otherwise it stays empty and paging stops.
                                        if (response.d().getAsJsonObject("links").has("next") && !TextUtils.isEmpty(response.d().getAsJsonObject("links").get("next").getAsString())) {
                                            nextUrl = response.d().getAsJsonObject("links").get("next").getAsString();
                                            if (nextUrl.regionMatches(true, 0, "http://", 0, 7)) {
                                                nextUrl = "https://" + nextUrl.substring(7);
                                            }
                                        }
                                        msg = "";
                                    } else if (response.b().a() == 401) {
                                        // This returns before the spinner is stopped and before
                                        // any toast is shown.
                                        AppUtils.handleUnauthorized(getActivity());
                                        return;
                                    }
                                } catch (Exception ex) {
                                    if (ZalrevelApplication.debug)
                                        ex.printStackTrace();
                                }
                            }
                            // The spinner is stopped and the grid redrawn for every answer that is
                            // still current, except the 401 case.
                            swipeRefreshLayout.setRefreshing(false);
                            adapter.notifyDataSetChanged();
                            if (!TextUtils.isEmpty(msg))
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            // Stops the spinner that a pull-to-refresh may have started.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Muestra el dialogo para filtrar los favoritos.
     */
    public void showFilterDialog() {
        String[] mediaTypes = getResources().getStringArray(R.array.media_types);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme_HomeDialogs);
        int selected = 0;
        // Maps the current filter to a dialog row. For example, "GalleryPost" selects row 1, and
        // an empty filter selects row 3. The order of R.array.media_types must match these
        // indices.
        switch (postableFilter) {
            case "VideoPost":
                selected = 0;
                break;
            case "GalleryPost":
                selected = 1;
                break;
            case "NewsPost":
                selected = 2;
                break;
            default:
                selected = 3;
                break;
        }

        // Picking a row changes postableFilter at once, even if the dialog is then dismissed
        // without OK; only OK reloads.
        builder.setSingleChoiceItems(mediaTypes, selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        postableFilter = "VideoPost";
                        break;
                    case 1:
                        postableFilter = "GalleryPost";
                        break;
                    case 2:
                        postableFilter = "NewsPost";
                        break;
                    case 3:
                        postableFilter = "";
                        break;
                }
            }
        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK reloads from the first page with no search text, using the chosen type
                // filter.
                loadPosts(false, "");
            }
        })
                .create()
                .show();
    }
}
