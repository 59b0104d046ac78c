/*
 * Keeps the session and other small local state in one private SharedPreferences file, and groups
 * helpers for validation, network checks, images and TV show reminders. The user is stored as Gson
 * JSON under "user", next to a password, a logged-in flag and a walkthrough flag.
 * handleUnauthorized removes the three session keys, finishes every activity in
 * ZalrevelApplication.activeActivities and restarts MainActivity in a fresh task. Reminders are
 * one JSON list of Post under "tv_show_alarms": each add, update or remove reads the whole list,
 * edits it and writes it back. Every write uses apply(), which queues the change instead of
 * waiting for it to reach disk.
 */
package com.zalrevel.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrevel.app.models.Post;
import com.zalrevel.app.models.User;
import com.zalrevel.app.models.UserAttribs;
import com.zalrevel.app.views.activities.MainActivity;
import com.zalrevel.app.views.activities.RegisterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Session, storage and helper methods shared by the screens.
 */
public class AppUtils {

    private static final String PREFS = "zalrevel";

    /**
     * Every accessor goes through this single file name in private mode, so all the keys below
     * share one store.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Never returns null. If no JSON is stored, or Gson turns the stored JSON into null, the
     * result is a new User with an empty UserAttribs and id 0, so callers can read
     * attributes.token without checking first.
     */
    public static User getUser(Context context) {
        String json = prefs(context).getString("user", null);
        User user = json != null ? new Gson().fromJson(json, User.class) : null;
        if (user == null) {
            // guest: no id and no token
            user = new User();
            user.attributes = new UserAttribs();
        }
        return user;
    }

    /**
     * Serialises the whole User, token included, and replaces any user stored earlier.
     */
    public static void saveUser(Context context, User user) {
        prefs(context).edit().putString("user", new Gson().toJson(user)).apply();
    }

    public static String getPassword(Context context) {
        return prefs(context).getString("password", "");
    }

    public static void savePassword(Context context, String password) {
        // A null or empty password is ignored, so the stored one is kept rather than cleared; only
        // handleUnauthorized removes it.
        if (TextUtils.isEmpty(password)) {
            return;
        }
        prefs(context).edit().putString("password", password).apply();
    }

    public static boolean isLoggedIn(Context context) {
        return prefs(context).getBoolean("logged_in", false);
    }

    /**
     * Because the flag defaults to false, this is true on a first run and after
     * handleUnauthorized.
     */
    public static boolean requiresLogin(Context context) {
        return !isLoggedIn(context);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean("logged_in", loggedIn).apply();
    }

    public static boolean isWalkthroughShown(Context context) {
        return prefs(context).getBoolean("walkthrough_shown", false);
    }

    public static void setWalkthroughShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("walkthrough_shown", shown).apply();
    }

    /**
     * The session expired: forget the user and start again from the main screen.
     */
    public static void handleUnauthorized(Context context) {
        if (ZalrevelApplication.debug) {
            Log.d("unauthorized", "session expired, logging out");
        }
        // The three session keys are removed in one edit. The walkthrough flag, the push token and
        // the reminders stay.
        prefs(context).edit().remove("user").remove("password").remove("logged_in").apply();
        // Loops over a copy because a finishing activity's onDestroy removes itself from the
        // shared list (MainActivity does this), which would otherwise change the list during
        // iteration.
        for (Activity activity : new ArrayList<>(ZalrevelApplication.activeActivities)) {
            activity.finish();
        }
        ZalrevelApplication.activeActivities.clear();
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-Activity context start the screen. CLEAR_TASK drops the old task, so
        // MainActivity becomes its only screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Tells the user that the action needs an account and offers to register.
     */
    public static void showLoginRequired(final Context context) {
        // Cancel only dismisses the dialog; the positive button opens RegisterActivity.
        new AlertDialog.Builder(context, R.style.AlertDialogTheme_HomeDialogs)
                .setTitle(R.string.login_required)
                .setMessage(R.string.login_required_text)
                .setPositiveButton(R.string.register_tag, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, RegisterActivity.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, or no active network, counts as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        // Only the length is checked: "abcdef" (6 characters) passes and "abcde" fails.
        return password != null && password.length() >= 6;
    }

    /**
     * The password sent to the backend for an account registered with Facebook.
     */
    public static String passwordFromFacebookId(String facebookId) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits; Formatter treats a negative Byte
            // as unsigned, so -1 gives "ff" and 10 gives "0a".
            for (byte b : MessageDigest.getInstance("SHA-256").digest(facebookId.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            // The SHA-256 digest is 32 bytes, which makes 64 hex characters; the first 16 are
            // kept, which is the first 8 bytes.
            return hex.substring(0, 16);
        } catch (Exception e) {
            // If hashing or encoding throws, the raw id is returned instead. A null id makes
            // getBytes throw, so null comes back.
            return facebookId;
        }
    }

    public static String getPushToken(Context context) {
        // no push service: the token is stored here when one is received
        return prefs(context).getString("push_token", "");
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPathFromUri(Uri uri, Context context) {
        // A file: URI already holds the path. Any other URI is queried for the MediaStore DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // The path stays null when there is no cursor, no row, or a null value in the column.
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public static Bitmap decodeImage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap as a JPEG in the app's files.
     *
     * @param temp true for the one temporary image that is overwritten each time
     */
    public static File saveImageToFile(Context context, Bitmap bitmap, boolean temp) {
        if (bitmap == null) {
            return null;
        }
        // With temp true the fixed name is overwritten on each call. Otherwise the name carries
        // the current time in milliseconds.
        File file = new File(context.getFilesDir(), temp ? "image_temp.jpg" : "image_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            if (ZalrevelApplication.debug) {
                e.printStackTrace();
            }
            // Any write failure returns null, just like a null bitmap, so a null result means
            // nothing was saved.
            return null;
        }
        return file;
    }

    public static List<Post> getTvShowAlarms(Context context) {
        String json = prefs(context).getString("tv_show_alarms", null);
        // The TypeToken keeps the List<Post> element type for Gson. A missing key, or JSON that
        // parses to null, yields a new empty list the caller may add to.
        List<Post> alarms = json != null ? new Gson().<List<Post>>fromJson(json, new TypeToken<List<Post>>() {
        }.getType()) : null;
        return alarms != null ? alarms : new ArrayList<Post>();
    }

    private static void saveTvShowAlarms(Context context, List<Post> alarms) {
        prefs(context).edit().putString("tv_show_alarms", new Gson().toJson(alarms)).apply();
    }

    public static void addReminder(Context context, Post tvShow) {
        List<Post> alarms = getTvShowAlarms(context);
        // Appends without checking ids, so adding the same show twice stores two entries;
        // updateReminder checks first.
        alarms.add(tvShow);
        saveTvShowAlarms(context, alarms);
    }

    public static void updateReminder(Context context, Post tvShow) {
        List<Post> alarms = getTvShowAlarms(context);
        for (int i = 0; i < alarms.size(); i++) {
            // Replaces only the first entry with the same id and saves. For example, saved ids [5,
            // 8] with a show of id 8 replace index 1; a show of id 9 falls through to addReminder.
            if (alarms.get(i).id == tvShow.id) {
                alarms.set(i, tvShow);
                saveTvShowAlarms(context, alarms);
                return;
            }
        }
        addReminder(context, tvShow);
    }

    public static void removeReminder(Context context, int id) {
        List<Post> alarms = getTvShowAlarms(context);
        // Runs backwards so that removing index i does not shift entries not yet visited. Every
        // entry with the id is dropped, and the list is saved even when nothing matched.
        for (int i = alarms.size() - 1; i >= 0; i--) {
            if (alarms.get(i).id == id) {
                alarms.remove(i);
            }
        }
        saveTvShowAlarms(context, alarms);
    }
}
