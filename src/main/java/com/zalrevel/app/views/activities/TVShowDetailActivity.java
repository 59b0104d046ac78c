/*
 * Shows one TV show passed in the "tv_show" intent extra: its image, title, description, airing
 * days and its time in three US zones, plus a favourite toggle, a share action and a reminder
 * dialog. onCreate parses the show's "HH:mm" hour through the Pacific-zone format into the shared
 * calendar field. showReminderDialog later copies that hour, minute and second into a repeating
 * daily alarm keyed by the show id. The favourite and reminder flows change tvShow in place, and
 * onBackPressed returns it with RESULT_OK so the caller sees the changes. Each network call
 * switches between the loading and content views through setLoading.
 */
package com.zalrevel.app.views.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import c.e.a.c0.f;
import c.e.b.h;
import c.e.b.p;
import c.g.a.b.c_2;
import c.g.a.b.d_2;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalrevel.app.AppUtils;
import com.zalrevel.app.ZalrevelApplication;
import com.zalrevel.app.R;
import com.zalrevel.app.Receivers.AlarmReceiver;
import com.zalrevel.app.ui.adapters.ReminderAdapter;
import com.zalrevel.app.models.Post;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TVShowDetailActivity extends AppCompatActivity {

    /**
     * The show being displayed, read from the intent in onCreate. Its favourite and typeAlarm
     * attributes are changed here by the dialog and the server callbacks, and the whole object is
     * handed back to the caller on back.
     */
    private Post tvShow;

    /**
     * Its image switches between fav_on and fav_off to mirror tvShow.attributes.favourite, both at
     * startup and after a successful server reply.
     */
    private ImageView favButton;

    /**
     * setLoading keeps these two in opposite states: one is visible while the other is gone.
     */
    private View loadingView, contentView;

    /**
     * The same call runs again in onCreate, so this initial value is replaced before it is used.
     */
    private d_2 imageLoader = d_2.b();

    /**
     * Besides showing the featured image, its current drawable is the bitmap that shareTvShow
     * attaches.
     */
    private ImageView mediaImage;

    /**
     * Built once in onCreate, before tvShow is read and before any image is requested with it.
     */
    private c_2 imageOptions;

    /**
     * All three use "HH:mm" and get their US zones in onCreate. pstFormat also parses the show's
     * hour, so the stored hour is read as Pacific time.
     */
    private SimpleDateFormat pstFormat = new SimpleDateFormat("HH:mm"),
            cstFormat = new SimpleDateFormat("HH:mm"),
            estFormat = new SimpleDateFormat("HH:mm");

    /**
     * Both use the device zone. fullDateFormat only feeds the debug log of the alarm time, and
     * timeFormat fills the local-time row, which is hidden.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()),
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Holds the show's time of day once onCreate parses it. If parsing fails, it keeps the moment
     * the activity was created. The reminder dialog reads its hour, minute and second from here.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Opens a list of reminder types. On OK it schedules, reschedules or cancels the show's alarm
     * and updates the stored reminders to match.
     */
    public void showReminderDialog() {
        String[] reminderTypes = getResources().getStringArray(R.array.reminder_type);
        ListView listView = (ListView) getLayoutInflater().inflate(R.layout.reminder_listview, null);
        // The adapter starts with the current typeAlarm so the existing choice is preselected. It
        // holds the pending choice until OK is pressed.
        final ReminderAdapter adapter = new ReminderAdapter(this,
                reminderTypes, tvShow.attributes.typeAlarm);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions start at 0 while reminder types start at 1, so the first row
                // becomes type 1 and the third row becomes type 3.
                adapter.setSelectedType(position + 1);
            }
        });

        // The dialog has only an OK button. Dismissing it any other way leaves typeAlarm and the
        // alarm unchanged.
        new AlertDialog.Builder(this, R.style.AlertDialogTheme_HomeDialogs)
                .setView(listView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PendingIntent pendingIntent;
                        // The flag is decided from the old type before it is overwritten. A show
                        // with no reminder yet (0) gets flag 0, which later leads to addReminder.
                        // A show that already has one gets FLAG_UPDATE_CURRENT, which later leads
                        // to updateReminder.
                        int flag = tvShow.attributes.typeAlarm == 0 ? 0 : PendingIntent.FLAG_UPDATE_CURRENT;

                        // The choice is written to tvShow before the intent is built, so both the
                        // extra carried by the alarm and the object returned on back hold the new
                        // type.
                        tvShow.attributes.typeAlarm = adapter.getSelectedType();

                        // This local calendar shadows the field, so the field is reached through
                        // TVShowDetailActivity.this. The date comes from today and only the time
                        // of day comes from the show.
                        Calendar calendar = Calendar.getInstance();

                        calendar.set(Calendar.HOUR_OF_DAY, TVShowDetailActivity.this.calendar.get(Calendar.HOUR_OF_DAY));
                        calendar.set(Calendar.MINUTE, TVShowDetailActivity.this.calendar.get(Calendar.MINUTE));
                        calendar.set(Calendar.SECOND, TVShowDetailActivity.this.calendar.get(Calendar.SECOND));

                        //1 = 1 hora antes, 2 = 2 horas antes, 3 = 1 día antes, otro valor cancela el recordatorio
                        switch (tvShow.attributes.typeAlarm) {
                            // Example: for a show parsed as 21:30, type 1 gives 20:30 today. Type
                            // 3 subtracts 24 hours and gives 21:30 yesterday, which the loop below
                            // moves forward.
                            case 1:
                                calendar.add(Calendar.HOUR, -1);
                                break;

                            case 2:
                                calendar.add(Calendar.HOUR, -2);
                                break;

                            case 3:
                                calendar.add(Calendar.HOUR, -24);
                                break;

                            case 0:
                            default:
                                // Any type outside 1 to 3, including 0, replaces the earlier flag,
                                // so this branch always ends in cancellation whatever reminder
                                // existed before.
                                flag = PendingIntent.FLAG_CANCEL_CURRENT;
                                break;
                        }

                        // The receiver gets the show, with its updated typeAlarm, and the current
                        // user's id as extras.
                        Intent myIntent = new Intent(TVShowDetailActivity.this, AlarmReceiver.class);
                        myIntent.putExtra("tv_show", tvShow);
                        myIntent.putExtra("user_id", AppUtils.getUser(TVShowDetailActivity.this).id);
                        // Using the show id as the request code ties each show to one pending
                        // broadcast. Choosing again for the same show therefore updates or cancels
                        // that same alarm instead of adding another.
                        pendingIntent = PendingIntent.getBroadcast(TVShowDetailActivity.this, tvShow.id, myIntent, flag);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
                        if (flag != PendingIntent.FLAG_CANCEL_CURRENT) {
                            // the first alarm is the next one still to come
                            while (calendar.before(Calendar.getInstance())) {
                                // Example: at 20:00 with a 19:30 target, one step gives 19:30
                                // tomorrow. A type 3 target starts yesterday, so it may need one
                                // or two steps.
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }
                            if (ZalrevelApplication.debug) {
                                Log.d("set_reminder", "Hora: " + fullDateFormat.format(calendar.getTime()));
                            }
                            // Fires at the computed moment and then once a day through
                            // INTERVAL_DAY. RTC_WAKEUP lets it wake the device.
                            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

                            // flag is 0 only when the show had no reminder before the dialog
                            // opened, so a new entry is stored. Otherwise the existing entry is
                            // updated.
                            if (flag == 0) {
                                AppUtils.addReminder(TVShowDetailActivity.this, tvShow);
                            } else {
                                AppUtils.updateReminder(TVShowDetailActivity.this, tvShow);
                            }
                        } else {
                            // Cancelling matches the scheduled broadcast through the same receiver
                            // class and request code, and the stored entry for this show id is
                            // dropped too.
                            alarmManager.cancel(pendingIntent);
                            AppUtils.removeReminder(TVShowDetailActivity.this, tvShow.id);
                        }
                    }
                }).create().show();
    }

    /**
     * Builds a send intent with the title, the description and a download link, attaching the
     * shown image when storage permissions allow. The share counter is sent before the share
     * target opens, whether or not the user completes the share.
     */
    public void shareTvShow() {
        addSharedCounter();

        String message = tvShow.attributes.title + "\n\n" + tvShow.attributes.content + "\n\nhttp://www.tvportal.example/get-app";

        Bitmap bitmap = null;

        // Only a BitmapDrawable yields a bitmap here. Any other drawable leaves bitmap null, and
        // the app logo is used instead.
        if (mediaImage.getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) mediaImage.getDrawable()).getBitmap();
        }


        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_register);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, tvShow.attributes.title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_SUBJECT, tvShow.attributes.title);
        intent.setType("text/plain");

        if (bitmap != null && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
            String path = MediaStore.Images.Media.insertImage(getContentResolver(),
                    bitmap, "title" + tvShow.id, null);
            Uri imageUri = Uri.parse(path);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
        }

        startActivity(intent);
    }

    /**
     * Returns the show, possibly changed, to the caller with RESULT_OK. setResult runs before
     * finish so the result is delivered when the activity closes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("tv_show", tvShow);
        setResult(Activity.RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvshow_detail);

        // These zones are fixed, so the three rows show the same instant as Pacific, Central and
        // Eastern clock times whatever the device zone is.
        pstFormat.setTimeZone(TimeZone.getTimeZone("PST8PDT"));
        cstFormat.setTimeZone(TimeZone.getTimeZone("CST6CDT"));
        estFormat.setTimeZone(TimeZone.getTimeZone("EST5EDT"));

        fullDateFormat.setTimeZone(TimeZone.getDefault());
        timeFormat.setTimeZone(TimeZone.getDefault());

        c_2.b_2 optionsBuilder = new c_2.b_2();
        optionsBuilder.a(R.drawable.image_post_default);
        optionsBuilder.b(R.drawable.image_post_default);
        optionsBuilder.c(R.drawable.image_post_default);
        optionsBuilder.a(false);
        optionsBuilder.b(false);
        imageOptions = optionsBuilder.a();

        // Everything below reads tvShow, so the extra must be present with its attributes and days
        // filled in.
        tvShow = getIntent().getParcelableExtra("tv_show");

        if (ZalrevelApplication.debug) {
            Log.d("tvshow_detail", "tvShow: " + new Gson().toJson(tvShow));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        favButton = (ImageView) findViewById(R.id.fav);

        loadingView = findViewById(R.id.load_progress);
        contentView = findViewById(R.id.content);

        // The starting icon reflects the favourite flag from the intent. Later changes come only
        // from successful server replies.
        if (tvShow.attributes.favourite) {
            favButton.setImageResource(R.drawable.fav_on);
        } else {
            favButton.setImageResource(R.drawable.fav_off);
        }

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users who are not logged in get the login prompt. With no network the tap does
                // nothing. Otherwise the current flag decides between remove and add.
                if (AppUtils.requiresLogin(TVShowDetailActivity.this)) {
                    AppUtils.showLoginRequired(TVShowDetailActivity.this);
                } else {
                    if (AppUtils.isNetworkAvailable(TVShowDetailActivity.this)) {
                        if (tvShow.attributes.favourite) {
                            TVShowDetailActivity.this.removeFavourite();
                        } else {
                            TVShowDetailActivity.this.addFavourite();
                        }
                    }
                }
            }
        });

        imageLoader = d_2.b();

        mediaImage = (ImageView) findViewById(R.id.media_image);
        // A missing featuredImage and an empty path both lead to the default drawable, so only a
        // non-empty path is joined onto the admin host.
        String path = tvShow.attributes.featuredImage != null
                && !TextUtils.isEmpty(tvShow.attributes.featuredImage.path) ?
                tvShow.attributes.featuredImage.path : "";
        if (TextUtils.isEmpty(path)) {
            mediaImage.setImageResource(R.drawable.image_post_default);
        } else {
            imageLoader.a(String.format("http://admin.tvportal.example/%1$s", path),
                    mediaImage, imageOptions);
        }
        ((TextView) findViewById(R.id.title)).setText(tvShow.attributes.title);
        ((TextView) findViewById(R.id.description)).setText(tvShow.attributes.content);
        String[] dayNames = getResources().getStringArray(R.array.complete_days_names);

        if (dayNames != null) {
            StringBuilder builder = new StringBuilder();

            // Each selected day is added with a leading ", ", keeping Sunday-first order. Array
            // indices 0 to 6 must match Sunday to Saturday.
            if (tvShow.attributes.days.sunday) {
                builder.append(dayNames[0]);
            }
            if (tvShow.attributes.days.monday) {
                builder.append(", " + dayNames[1]);
            }
            if (tvShow.attributes.days.tuesday) {
                builder.append(", " + dayNames[2]);
            }
            if (tvShow.attributes.days.wednesday) {
                builder.append(", " + dayNames[3]);
            }
            if (tvShow.attributes.days.thursday) {
                builder.append(", " + dayNames[4]);
            }
            if (tvShow.attributes.days.friday) {
                builder.append(", " + dayNames[5]);
            }
            if (tvShow.attributes.days.saturday) {
                builder.append(", " + dayNames[6]);
            }

            // Strips the leading ", " that remains when Sunday is not selected. With Monday and
            // Friday selected, ", Monday, Friday" becomes "Monday, Friday". With no day selected,
            // the text stays empty.
            if (builder.length() > 0 && builder.charAt(0) == ',')
                builder.delete(0, 2);

            ((TextView) findViewById(R.id.days)).setText(builder.toString());
        } else {
            findViewById(R.id.days).setVisibility(View.GONE);
        }

        try {
            // On a parse failure the calendar keeps the creation time, so the rows below and any
            // later reminder use that time.
            calendar.setTime(pstFormat.parse(tvShow.attributes.hour));
        } catch (ParseException e) {
            if (ZalrevelApplication.debug)
                e.printStackTrace();
        }

        ((TextView) findViewById(R.id.hour1)).setText(getString(R.string.local_time_tag,
                pstFormat.format(calendar.getTime()), pstFormat.getTimeZone().getDisplayName()));
        ((TextView) findViewById(R.id.hour3)).setText(getString(R.string.local_time_tag,
                cstFormat.format(calendar.getTime()), cstFormat.getTimeZone().getDisplayName()));
        ((TextView) findViewById(R.id.hour4)).setText(getString(R.string.local_time_tag,
                estFormat.format(calendar.getTime()), estFormat.getTimeZone().getDisplayName()));
        ((TextView) findViewById(R.id.hour2)).setText(getString(R.string.local_time_tag,
                timeFormat.format(calendar.getTime()), TimeZone.getDefault().getDisplayName()));

        // The device-zone row is filled but then hidden, so only the three US zone rows appear.
        findViewById(R.id.hour2).setVisibility(View.GONE);

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTvShow();
            }
        });

        // Runs only after loadingView and contentView are found, because setLoading uses both.
        addViewCounter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tv_show_detail, menu);
        // Returning true displays the menu, whose reminder item is handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public void onDestroy() {
        // Matches the add in onResume, so the activity stays in the application's list from its
        // resume until it is destroyed.
        ZalrevelApplication.activeActivities.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The home arrow goes through onBackPressed, so the updated show is returned just as with
        // the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_reminder) {
            showReminderDialog();
        }

        // The super result is returned even when an item was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Adds the activity on every resume, while only onDestroy removes it.
        ZalrevelApplication.activeActivities.add(this);
        super.onResume();
    }

    /**
     * Called with true before each request and with false from the callbacks.
     */
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        contentView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Posts to the show's shared endpoint with the user's token, but only when a network is
     * available. Otherwise nothing is sent and the views are left as they are.
     */
    public void addSharedCounter() {
        if (AppUtils.isNetworkAvailable(TVShowDetailActivity.this)) {

            TVShowDetailActivity.this.setLoading(true);

            String url = String.format("https://admin.tvportal.example/api/v1/posts/%1$d/shared", tvShow.id);

            if (ZalrevelApplication.debug) {
                Log.d("add_counter_shared", "url: " + url);
            }

            h.c(TVShowDetailActivity.this)
                    .c("POST", url)
                    .b("Authorization", AppUtils.getUser(TVShowDetailActivity.this).attributes.token)
                    .a()
                    .a()
                    .b(new f<p<JsonObject>>() {
                        @Override
                        public void a(Exception e, p<JsonObject> result) {
                            // With a null result there is nothing to inspect. Only the exception
                            // is logged in debug builds before the loading view is hidden.
                            if (result == null) {
                                if (e != null && ZalrevelApplication.debug) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    if (ZalrevelApplication.debug) {
                                        Log.i("add_counter_shared", "Code: " + result.b().a() + " message: " + result.b().c());
                                        if (result.d() != null) {
                                            Log.i("add_counter_shared", "Result: " + result.d().toString());
                                        } else {
                                            Log.w("add_counter_shared", "Exception: " + result.a().getMessage());
                                        }
                                    }

                                    // 204, and any value other than 401, fall through to hide the
                                    // loading view. 401 passes control to handleUnauthorized, and
                                    // the return skips setLoading(false).
                                    if (result.b().a() != 204) {
                                        if (result.b().a() == 401) {
                                            AppUtils.handleUnauthorized(TVShowDetailActivity.this);
                                            return;
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Any exception while reading the result is swallowed, so
                                    // control still reaches setLoading(false).
                                    if (ZalrevelApplication.debug) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            TVShowDetailActivity.this.setLoading(false);
                        }
                    });
        }
    }

    /**
     * Same request and result handling as addSharedCounter, but against the view endpoint.
     * onCreate calls it, so each creation of the activity sends one view.
     */
    public void addViewCounter() {
        if (AppUtils.isNetworkAvailable(TVShowDetailActivity.this)) {

            TVShowDetailActivity.this.setLoading(true);

            String url = String.format("https://admin.tvportal.example/api/v1/posts/%1$d/view", tvShow.id);

            if (ZalrevelApplication.debug) {
                Log.d("add_counter_viewer", "url: " + url);
            }

            h.c(TVShowDetailActivity.this)
                    .c("POST", url)
                    .b("Authorization", AppUtils.getUser(TVShowDetailActivity.this).attributes.token)
                    .a()
                    .a()
                    .b(new f<p<JsonObject>>() {
                        @Override
                        public void a(Exception e, p<JsonObject> result) {
                            if (result == null) {
                                if (e != null && ZalrevelApplication.debug) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    if (ZalrevelApplication.debug) {
                                        Log.i("add_counter_viewer", "Code: " + result.b().a() + " message: " + result.b().c());
                                        if (result.d() != null) {
                                            Log.i("add_counter_viewer", "Result: " + result.d().toString());
                                        } else {
                                            Log.w("add_counter_viewer", "Exception: " + result.a().getMessage());
                                        }
                                    }

                                    if (result.b().a() != 204) {
                                        if (result.b().a() == 401) {
                                            AppUtils.handleUnauthorized(TVShowDetailActivity.this);
                                            return;
                                        }
                                    }
                                } catch (Exception ex) {
                                    if (ZalrevelApplication.debug) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            TVShowDetailActivity.this.setLoading(false);
                        }
                    });
        }
    }

    /**
     * Sends DELETE for this show's favourite. message starts as the error text, so any path that
     * reaches neither success nor the 422 branch shows that text.
     */
    public void removeFavourite() {
        setLoading(true);

        String url = String.format("https://admin.tvportal.example/api/v1/favourites/%1$d", tvShow.id);

        if (ZalrevelApplication.debug) {
            Log.d("delete_favourite", "url: " + url);
        }

        h.c(TVShowDetailActivity.this)
                .c("DELETE", url)
                .b("Authorization", AppUtils.getUser(TVShowDetailActivity.this).attributes.token)
                .a()
                .a()
                .b(new f<p<JsonObject>>() {
                    @Override
                    public void a(Exception e, p<JsonObject> result) {
                        String message = getString(R.string.error_delete_favourite);

                        if (result == null) {
                            if (e != null && ZalrevelApplication.debug) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (ZalrevelApplication.debug) {
                                    Log.i("delete_favourite", "Code: " + result.b().a() + " message: " + result.b().c());
                                    if (result.d() != null) {
                                        Log.i("delete_favourite", "Result: " + result.d().toString());
                                    } else {
                                        Log.w("delete_favourite", "Exception: " + result.a().getMessage());
                                    }
                                }

                                // Only 204 counts as success here. The icon, the flag on tvShow
                                // and the message switch together.
                                if (result.b().a() == 204) {
                                    favButton.setImageResource(R.drawable.fav_off);
                                    tvShow.attributes.favourite = false;
                                    message = getString(R.string.success_delete_favourite);
                                } else {
                                    // On 422 the message becomes the detail of the first entry in
                                    // the reply's "errors" array. If that lookup throws, the catch
                                    // keeps the generic error text.
                                    if (result.b().a() == 422) {
                                        message = result.d().getAsJsonArray("errors").get(0).getAsJsonObject()
                                                .get("detail").getAsString();
                                    } else {
                                        if (result.b().a() == 401) {
                                            AppUtils.handleUnauthorized(TVShowDetailActivity.this);
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                if (ZalrevelApplication.debug) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        // Runs for every outcome except the 401 return above.
                        setLoading(false);

                        // Skipped only when the chosen text is empty, for example an empty detail
                        // from a 422 reply.
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(TVShowDetailActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Posts a nested body to the favourites collection. For show 42 the body is
     * {"favourite":{"post-id":42}}.
     */
    public void addFavourite() {
        setLoading(true);

        JsonObject send = new JsonObject();

        JsonObject favourite = new JsonObject();
        favourite.addProperty("post-id", tvShow.id);

        send.add("favourite", favourite);

        if (ZalrevelApplication.debug) {
            Log.d("set_favourite", "url: https://admin.tvportal.example/api/v1/favourites");
            Log.d("set_favourite", "send: " + send.toString());
        }

        h.c(TVShowDetailActivity.this)
                .a("https://admin.tvportal.example/api/v1/favourites")
                .b("Authorization", AppUtils.getUser(TVShowDetailActivity.this).attributes.token)
                .a(send)
                .a()
                .a()
                .b(new f<p<JsonObject>>() {
                    @Override
                    public void a(Exception e, p<JsonObject> result) {
                        String message = getString(R.string.error_add_favourite);

                        if (result == null) {
                            if (e != null && ZalrevelApplication.debug) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (ZalrevelApplication.debug) {
                                    Log.i("set_favourite", "Code: " + result.b().a() + " message: " + result.b().c());
                                    if (result.d() != null) {
                                        Log.i("set_favourite", "Result: " + result.d().toString());
                                    } else {
                                        Log.w("set_favourite", "Exception: " + result.a().getMessage());
                                    }
                                }

                                // Success here is 201, unlike the 204 used for removal. Only then
                                // do the icon, the flag and the message switch to the added state.
                                if (result.b().a() == 201) {
                                    favButton.setImageResource(R.drawable.fav_on);
                                    tvShow.attributes.favourite = true;
                                    message = getString(R.string.success_add_favourites);
                                } else {
                                    // As in removal, a 422 reply supplies its own message, while
                                    // other values apart from 401 keep the generic error.
                                    if (result.b().a() == 422) {
                                        message = result.d().getAsJsonArray("errors").get(0).getAsJsonObject()
                                                .get("detail").getAsString();
                                    } else {
                                        if (result.b().a() == 401) {
                                            AppUtils.handleUnauthorized(TVShowDetailActivity.this);
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                if (ZalrevelApplication.debug) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        // Hides the loading view for every outcome except the 401 return above.
                        setLoading(false);

                        // The message toast follows, the success text or the error text, unless
                        // that text is empty.
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(TVShowDetailActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
