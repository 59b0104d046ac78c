/*
 * Shows posts in a two-column grid and loads them page by page from the posts endpoint. A search
 * box, a type filter dialog and three tabs (recent, most viewed, highlighted) each restart loading
 * from the first page. loadPosts clears the list on a fresh load and gives each request a new
 * lastRequest number, so only the newest answer is applied. It also stores the next-page link for
 * scroll paging, and after a full page hands off to loadAds to append one advertisement. Tapping a
 * post opens a detail screen for result 201, whose returned post replaces the matching entry,
 * while ads with a url open in a browser.
 */
package com.zalrevel.app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import c.e.a.c0.f;
import c.e.b.p;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalrevel.app.AppUtils;
import com.zalrevel.app.ZalrevelApplication;
import com.zalrevel.app.R;
import com.zalrevel.app.ui.adapters.PostAdapter;
import com.zalrevel.app.models.Post;
import com.zalrevel.app.views.activities.VideoDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display a list of {@link Post}
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment {

    /**
     * Backing list shared by reference with the adapter and the span lookup, so it is changed in
     * place and followed by notifyDataSetChanged rather than replaced.
     */
    private List<Post> posts = new ArrayList<>();
    private PostAdapter adapter;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Postable type passed as a filter on first-page loads; an empty value adds no type filter. It
     * is set in onViewCreated before the first load.
     */
    private String typeFilter;
    /**
     * Link for the following page taken from the last response. It is empty when there is none or
     * a load is in flight, which stops scroll paging and makes the next load start over from page
     * one.
     */
    private String nextPageUrl;
    private RecyclerView recyclerView;
    /**
     * Both are set from the selected tab, so at most one is true; both false means the recent tab.
     */
    private boolean featuredOnly = false, viewsOnly = false;

    private TabLayout tabLayout;

    private SearchView searchView;

    // the latest posts request: the answers of earlier ones are dropped
    private int lastRequest;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 201 matches the code used when opening a post's detail screen. The returned post
        // replaces the entry with the same id and type, so a post and an advertisement sharing an
        // id are not confused.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {

            Post post = data.getParcelableExtra("post");
            if (post != null) {
                for (int i = 0; i < posts.size(); i++) {
                    if (posts.get(i).id == post.id && TextUtils.equals(posts.get(i).type, post.type)) {
                        posts.set(i, post);
                        adapter.notifyDataSetChanged();

                        break;
                    }
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the search and filter items inflated in onCreateOptionsMenu are shown for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);

        MenuItem item = menu.findItem(R.id.action_search);

        searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {


                // A submitted query restarts from page one with the query as title filter;
                // returning false leaves the SearchView's default handling in place.
                loadPosts(false, query);

                return false;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search reloads page one with no title filter.
                loadPosts(false, "");
                return false;
            }
        });


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter item opens the type dialog; every item still falls through to super, whose
        // value is returned.
        if (item.getItemId() == R.id.action_filter) {
            showTypeDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emptyView = view.findViewById(R.id.empty);


        // The adapter gets the same posts list, so later changes to it only need a notify call.
        adapter = new PostAdapter(getActivity(), posts);

        adapter.setPostClickListener(new PostAdapter.PostClickListener() {
            @Override
            public void onPostClick(Post post, int position) {
                // Only items of type "posts" open the detail screen for a result, and
                // "advertisings" open their url in a browser. An ad without a url, or any other
                // type, does nothing.
                if (TextUtils.equals(post.type, "posts")) {
                    Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                    intent.putExtra("post", post);
                    startActivityForResult(intent, 201);
                } else if (TextUtils.equals(post.type, "advertisings") && !TextUtils.isEmpty(post.attributes.url)) {
                    //open link in browser
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(post.attributes.url));
                    startActivity(intent);
                }
            }
        });


        // Two columns: an advertisement spans both (size 2) and every other post takes one. A full
        // page of ten posts fills five rows, and the ad appended after it takes a sixth row of its
        // own.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (posts != null && posts.size() > position) {
                    return TextUtils.equals(posts.get(position).type, "advertisings") ? 2 : 1;
                } else {
                    return -1;
                }
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Paging trigger: when the scroll state changes while the last adapter item is fully
        // visible and a next link is stored, loadPosts(true) appends the following page.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (HomeFragment.this.recyclerView.getChildCount() > 0) {
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1 && !nextPageUrl.isEmpty()) {
                        loadPosts(true, "");
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Pull-to-refresh is enabled only when the first visible child's top is at or
                // below the list top, so a downward swipe inside the list scrolls instead of
                // refreshing. An empty or missing list counts as being at the top.
                int topRowVerticalPosition =
                        (HomeFragment.this.recyclerView == null || HomeFragment.this.recyclerView.getChildCount() == 0) ? 0 : HomeFragment.this.recyclerView.getChildAt(0).getTop();
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });


        // The tabs are added before the selection listener is attached, so building them starts no
        // load; positions 0, 1 and 2 stand for recent, most viewed and highlighted.
        tabLayout = (TabLayout) view.findViewById(R.id.item_type_tab);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(R.string.recent_tag);
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.setText(R.string.most_viewed_tag);
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.setText(R.string.highlighted_tag);
        tabLayout.addTab(tab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 2 sets featuredOnly, tab 1 sets viewsOnly and tab 0 clears both. The reload
                // uses an empty query and then collapses the search view, so any typed query is
                // dropped.
                featuredOnly = tab.getPosition() == 2;
                viewsOnly = tab.getPosition() == 1;
                loadPosts(false, "");
                searchView.onActionViewCollapsed();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh keeps the query currently typed in the search view, if any, and
                // restarts from page one.
                if (!TextUtils.isEmpty(searchView.getQuery().toString())) {
                    loadPosts(false, searchView.getQuery().toString());
                } else {
                    loadPosts(false, "");
                }
            }
        });

        // Both must be non-null before loadPosts runs, because it calls nextPageUrl.isEmpty() and
        // showTypeDialog switches on typeFilter, and a switch on a null String throws.
        typeFilter = "";
        nextPageUrl = "";

        // First load: page one with no title query.
        loadPosts(false, "");


    }

    /**
     * Fetches one random advertisement and appends it to the end of posts. It reuses the current
     * lastRequest number instead of taking a new one, so the ad is dropped if another loadPosts
     * has started since the page it follows.
     */
    private void loadAds() {
        final int request = lastRequest;
        String url = "https://media-backend.example/api/v1/advertisements/random";

        if (ZalrevelApplication.debug) {
            Log.i("get_ads", "url: " + url);
        }

        c.e.b.h.b(this)
                .a(url)
                .b("Authorization", AppUtils.getUser(getActivity()).attributes.token)
                .a()
                .a()
                .b(new f<p<JsonObject>>() {
                    @Override
                    public void a(Exception e, p<JsonObject> result) {
                        // Stale answer from a superseded load: the list and refresh indicator are
                        // left to the newer request.
                        if (request != lastRequest) return;
                        if (result == null) {
                            if (e != null) {
                                if (ZalrevelApplication.debug) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {

                                if (ZalrevelApplication.debug) {
                                    Log.i("get_ads", "Code: " + result.b().a() + " message: " + result.b().c());
                                    Log.i("get_ads", "result.getRequest().getUri(): " + result.c().i());

                                    if (result.d() != null) {
                                        Log.i("get_ads", "Result: " + result.d().toString());
                                    } else {
                                        Log.w("get_ads", "Exception: " + result.a().getMessage());
                                    }
                                }

                                // On 200 the "data" object is parsed as a single Post and added.
                                // Any other code, a missing result or a parse exception adds
                                // nothing, but the refresh still ends below.
                                if (result.b().a() == 200) {
//OK
                                    JsonObject ad = result.d().getAsJsonObject("data");
                                    Post post = new Gson().fromJson(ad, Post.class);

                                    if (post != null) {
                                        posts.add(post);
                                    }

                                } else if (result.b().a() == 401) {
                                    //session expired
                                    AppUtils.handleUnauthorized(getActivity());
                                    // On 401 control passes to the app's unauthorized handling,
                                    // and the UI is not updated here.
                                    return;
                                }


                            } catch (Exception ex) {
                                if (ZalrevelApplication.debug) {
                                    ex.printStackTrace();
                                }

                            }
                        }

                        // Ends the refresh started by loadPosts, which returned early when it
                        // handed off to this method.
                        refreshLayout.setRefreshing(false);
                        adapter.notifyDataSetChanged();

                        updateVisibility();
                    }
                });
    }

    public static HomeFragment newInstance() {

        return new HomeFragment();
    }

    /**
     * Shows the media types as a single-choice list. typeFilter maps to index 0 for VideoPost, 1
     * for GalleryPost and 2 for NewsPost, and anything else, including empty, to 3; for example
     * "GalleryPost" pre-checks item 1. The entries of R.array.media_types must follow that order.
     */
    public void showTypeDialog() {
        String[] mediaTypes = getResources().getStringArray(R.array.media_types);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme_HomeDialogs);
        int checked = 3;

        switch (typeFilter) {
            case "VideoPost":
                checked = 0;
                break;
            case "GalleryPost":
                checked = 1;
                break;
            case "NewsPost":
                checked = 2;
                break;
        }
        builder.setSingleChoiceItems(mediaTypes, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing an item only changes typeFilter; nothing is loaded until OK is pressed.
                switch (which) {
                    case 0:
                        typeFilter = "VideoPost";
                        break;
                    case 1:
                        typeFilter = "GalleryPost";
                        break;
                    case 2:
                        typeFilter = "NewsPost";
                        break;
                    case 3:
                        typeFilter = "";
                        break;
                }
            }
        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK reloads page one with the current filters and no title query.
                        loadPosts(false, "");
                    }
                })
                .create().show();

    }

    /**
     * Loads a page of posts. With next true and a stored next link it requests that link and
     * appends the results. Otherwise it clears the list and requests page one with a size of ten,
     * passing the type, title, featured and views values. For example, loadPosts(true, "") with no
     * stored link behaves like a fresh load.
     */
    private void loadPosts(boolean next, String query) {
        // Without a network connection nothing is requested and the current list stays;
        // updateVisibility shows the empty view only if the list has no posts.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            updateVisibility();
            return;
        }
        refreshLayout.setRefreshing(true);
        String url = next && !nextPageUrl.isEmpty() ? nextPageUrl : "https://media-backend.example/api/v1/posts?page[size]=10&page[number]=1";
        if (!next || nextPageUrl.isEmpty()) {
            // no next page to continue from: start over with the first page
            next = false;
            // Both views are hidden until the answer arrives, when updateVisibility shows one of
            // them.
            posts.clear();
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

        }

        // Cleared before the request so further scroll events cannot ask for the same page again;
        // only a response with a non-empty next link sets it again.
        nextPageUrl = "";
        // Each load takes a new number, and callbacks of older loads compare theirs against it and
        // return without touching the list.
        final int request = ++lastRequest;
        if (ZalrevelApplication.debug) {
            Log.i("get_post", "url: " + url);
        }

        c.e.b.s.d_2 builder = c.e.b.h.b(this).a(url).b("Authorization", AppUtils.getUser(getActivity()).attributes.token);

        // The sort pair is passed on every load. The type, title, featured and views pairs are
        // passed only when next is false, since a following page uses the stored next link as
        // returned.
        builder.a("sort", "-id");
        if (!next) {
            if (!TextUtils.isEmpty(typeFilter)) {
                builder.a("postable-type", typeFilter);
            }
            if (!TextUtils.isEmpty(query)) {
                builder.a("title", query);
            }
            if (featuredOnly) {
                builder.a("featured", "true");
            }
            if (viewsOnly) {
                builder.a("views", "true");
            }
        }

        builder
                .a()
                .a()
                .b(new f<p<JsonObject>>() {
                    @Override
                    public void a(Exception e, p<JsonObject> result) {
                        if (request != lastRequest) return;
                        // The error message is shown unless a 200 answer clears it; a null result,
                        // another code or an exception while parsing all leave it set.
                        String msg_error = getString(R.string.error_get_post);
                        if (result == null) {
                            if (e != null) {
                                if (ZalrevelApplication.debug) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                if (ZalrevelApplication.debug) {
                                    Log.i("get_post", "Code: " + result.b().a() + " message: " + result.b().c());
                                    Log.i("get_post", "result.getRequest().getUri(): " + result.c().i());
                                    if (result.d() != null) {
                                        Log.i("get_post", "Result: " + result.d().toString());
                                    } else {
                                        Log.w("get_post", "Exception: " + result.a().getMessage());
                                    }
                                }

                                if (result.b().a() == 200) {
//OK
                                    List<Post> loadedPosts = new Gson()
                                            .fromJson(result.d().getAsJsonArray("data"),
                                                    new TypeToken<List<Post>>() {
                                                    }.getType());


                                    // An empty page adds nothing, so after a fresh load the empty
                                    // view is shown.
                                    if (loadedPosts != null && loadedPosts.size() > 0) {
                                        posts.addAll(loadedPosts);
                                    }

                                    // The next link is kept only when "links" has a non-empty
                                    // "next"; otherwise nextPageUrl stays empty and scrolling to
                                    // the end loads nothing more.
                                    if (result.d().getAsJsonObject("links").has("next") && !TextUtils.isEmpty(result.d().getAsJsonObject("links").get("next").getAsString())) {
                                        nextPageUrl = result.d().getAsJsonObject("links").get("next").getAsString();

                                    }

                                    // a full page gets an ad appended; loadAds finishes the refresh
                                    if (loadedPosts.size() == 10 && AppUtils.isNetworkAvailable(getActivity())) {
                                        loadAds();
                                        return;
                                    }
                                    // Reached for a page with fewer than ten posts, or with no
                                    // network, which ends the load here without an ad.
                                    msg_error = null;


                                } else if (result.b().a() == 401) {
                                    //session expired
                                    AppUtils.handleUnauthorized(getActivity());
                                    // On 401 the refresh indicator and list are left as they are,
                                    // and the unauthorized handling takes over.
                                    return;
                                }


                            } catch (Exception ex) {
                                if (ZalrevelApplication.debug) {
                                    ex.printStackTrace();
                                }

                            }
                        }
                        refreshLayout.setRefreshing(false);
                        adapter.notifyDataSetChanged();
                        // A toast appears only when the load did not succeed.
                        if (!TextUtils.isEmpty(msg_error)) {
                            Toast.makeText(getActivity(), msg_error, Toast.LENGTH_LONG).show();
                        }
                        updateVisibility();
                    }
                });
    }

    /**
     * Stops the refresh indicator and shows the grid when posts has any item, otherwise the empty
     * view. It runs when there is no network and at the end of every load that is not stale,
     * handed off to loadAds or unauthorized.
     */
    public void updateVisibility() {
        refreshLayout.setRefreshing(false);
        if (posts.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
