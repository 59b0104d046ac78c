/*
 * Lists the TV shows for one chosen day, fetched from the tv-show-posts endpoint with that day and
 * the current time of day as the date parameter. A calendar, shown or hidden from the menu, sets
 * selectedDate on a day click and reloads, while the label above shows either the calendar's month
 * or the selected day. Each load clears the list and takes a new lastRequest number so only the
 * newest answer is applied. It also copies the alarm type of stored alarms onto shows with the
 * same id. Tapping a show opens its detail screen for result 201, and the returned show replaces
 * the matching entry.
 */
package com.zalrevel.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import c.e.a.c0.f;
import c.e.b.p;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalrevel.app.AppUtils;
import com.zalrevel.app.ZalrevelApplication;
import com.zalrevel.app.R;
import com.zalrevel.app.ui.adapters.TvShowAdapter;
import com.zalrevel.app.models.Post;
import com.zalrevel.app.views.activities.TVShowDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link TvShowsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TvShowsFragment extends Fragment {

    private ListView listView;
    private TvShowAdapter adapter;
    private View progressView;
    private TextView monthLabel;
    private CompactCalendarView calendarView;
    /**
     * Day whose shows are listed. It is created in onViewCreated before the first load and keeps
     * the current time of day after each calendar click.
     */
    private Calendar selectedDate;

    // the latest tv shows request: the answers of earlier ones are dropped
    private int lastRequest;

    /**
     * In apiDateFormat the characters %20 are not pattern letters, so they are copied as they are
     * between date and time. It is switched to UTC in onViewCreated, so selectedDate's local time
     * is sent as its UTC equivalent.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault()), dayFormat = new SimpleDateFormat("EEEE dd MMMM yy", Locale.getDefault())
            , apiDateFormat = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss", Locale.getDefault());

    /**
     * Shared by reference with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<Post> tvShows = new ArrayList<>();

    public TvShowsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Matches the code used in the list click; the "tv_show" extra from the detail screen
        // replaces the entry with the same id and type.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            Post post = data.getParcelableExtra("tv_show");
            if (post != null) {
                for (int i = 0; i < tvShows.size(); i++) {
                    if (tvShows.get(i).id == post.id && TextUtils.equals(tvShows.get(i).type, post.type)) {
                        tvShows.set(i, post);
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
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tv_show, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_tv_shows, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Hiding the calendar switches the label to the selected day; showing it switches back to
        // the month of the page the calendar shows.
        if (item.getItemId() == R.id.action_calendar) {
            if (calendarView.getVisibility() == View.VISIBLE) {
                calendarView.setVisibility(View.GONE);
                monthLabel.setText(dayFormat.format(selectedDate.getTime()));
            } else {
                calendarView.setVisibility(View.VISIBLE);
                monthLabel.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        adapter = new TvShowAdapter(getActivity(), tvShows);
        monthLabel = (TextView) view.findViewById(R.id.month);
        calendarView = (CompactCalendarView) view.findViewById(R.id.compactcalendar_view);
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        calendarView.setDayColumnNames(getResources().getStringArray(R.array.days_names));
        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date date) {
                Calendar dateParsed = Calendar.getInstance();
                // The clicked day gets the present hour, minute and second, so a click at 14:30:05
                // requests that day at 14:30:05 local time.
                selectedDate.setTime(date);
                selectedDate.set(Calendar.HOUR_OF_DAY, dateParsed.get(Calendar.HOUR_OF_DAY));
                selectedDate.set(Calendar.MINUTE, dateParsed.get(Calendar.MINUTE));
                selectedDate.set(Calendar.SECOND, dateParsed.get(Calendar.SECOND));
                loadTvShows();
            }

            @Override
            public void onMonthScroll(Date date) {
                // Scrolling the calendar only relabels the month; shows load on a day click.
                monthLabel.setText(monthFormat.format(date));
            }
        });
        monthLabel.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()));

        progressView = view.findViewById(R.id.load_progress);
        listView = (ListView) view.findViewById(R.id.tv_shows_list);
        // The ListView shows the empty view by itself whenever the adapter has no items.
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TVShowDetailActivity.class);
                // Request code 201 ties the answer back to onActivityResult; the index extra
                // carries the list position.
                intent.putExtra("tv_show", (Post) adapter.getItem(position));
                intent.putExtra("index", position);
                startActivityForResult(intent, 201);
            }
        });
        // Both must be set before loadTvShows, which formats selectedDate with apiDateFormat; the
        // first load is for today at the current time.
        selectedDate = Calendar.getInstance();
        apiDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        loadTvShows();
    }


    public static TvShowsFragment newInstance() {

        return new TvShowsFragment();
    }

    /**
     * Shows the progress view in place of the list while a load runs, and the list again when it
     * ends.
     */
    public void setLoading(boolean state) {
        progressView.setVisibility(state ? View.VISIBLE : View.GONE);
        listView.setVisibility(state ? View.GONE : View.VISIBLE);
    }

    /**
     * Without a network connection it returns before clearing, so the old list stays and no
     * loading state is set.
     */
    public void loadTvShows() {

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            return;
        }

        setLoading(true);
        String url = String.format("https://media-backend.example/api/v1/tv-show-posts?date=%1$s", apiDateFormat.format(selectedDate.getTime()));
        // The list is cleared before the answer arrives; the adapter is notified only when the
        // load ends.
        tvShows.clear();
        final int request = ++lastRequest;
        if (ZalrevelApplication.debug) {
            Log.d("get_tv_show", "Url: " + url);
        }
        c.e.b.h.b(this)
                .a(url)
                .b("Authorization", AppUtils.getUser(getActivity()).attributes.token)
                .a()
                .a()
                .b(new f<p<JsonObject>>() {
                    @Override
                    public void a(Exception e, p<JsonObject> result) {
                        // A newer load has started, and its callback will set the loading state
                        // and the list.
                        if (request != lastRequest) return;
                        String msg_error = getString(R.string.error_get_tv_shows);
                        if (result == null) {
                            if (e != null) {
                                if (ZalrevelApplication.debug) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                if (ZalrevelApplication.debug) {
                                    Log.i("get_tv_show", "Code: " + result.b().a() + " message: " + result.b().c());
                                    Log.i("get_tv_show", "result.getRequest().getUri(): " + result.c().i());
                                    if (result.d() != null) {
                                        Log.i("get_tv_show", "Result: " + result.d().toString());
                                    } else {
                                        Log.w("get_tv_show", "Exception: " + result.a().getMessage());
                                    }
                                }

                                if (result.b().a() == 200) {
//OK
                                    List<Post> loadedTvShows = new Gson()
                                            .fromJson(result.d().getAsJsonArray("data"),
                                                    new TypeToken<List<Post>>() {
                                                    }.getType());


                                    if (loadedTvShows != null) {
                                        tvShows.addAll(loadedTvShows);
                                    }

                                    // Stored alarms are matched to shows by id only. A show with
                                    // several matching alarms keeps the last one's type, and a
                                    // show with no match keeps the type from the response.
                                    List<Post> alarms = AppUtils.getTvShowAlarms(getActivity());

                                    if (alarms != null) {
                                        for (int i = 0; i < tvShows.size(); i++) {
                                            for (Post alarm : alarms) {
                                                if (tvShows.get(i).id == alarm.id) {
                                                    tvShows.get(i).attributes.typeAlarm = alarm.attributes.typeAlarm;
                                                }
                                            }
                                        }
                                    }


                                    // Reached only on 200; any other code, a null result or an
                                    // exception leaves the error message to be shown.
                                    msg_error = null;

                                } else if (result.b().a() == 401) {
                                    //session expired
                                    AppUtils.handleUnauthorized(getActivity());
                                    // On 401 the loading view stays, and the unauthorized handling
                                    // takes over.
                                    return;
                                }


                            } catch (Exception ex) {
                                if (ZalrevelApplication.debug) {
                                    ex.printStackTrace();
                                }

                            }
                        }
                        setLoading(false);
                        adapter.notifyDataSetChanged();
                        if (!TextUtils.isEmpty(msg_error)) {
                            Toast.makeText(getActivity(), msg_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

}
