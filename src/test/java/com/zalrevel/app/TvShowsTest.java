/*
 * Robolectric tests for the TV-show screens. The schedule tab lists the shows for a calendar day
 * clicked through the calendar's private listener, marks shows that have a stored reminder, and
 * opens a show's detail screen. The detail screen shows the days and hours and toggles the
 * favourite with a toast. Its reminder dialog sets an AlarmManager alarm for the chosen lead time,
 * stores the reminder type, and the alarm's intent makes AlarmReceiver post a notification with
 * the show's title.
 */
package com.zalrevel.app;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.zalrevel.app.Receivers.AlarmReceiver;
import com.zalrevel.app.models.Post;
import com.zalrevel.app.views.activities.MainActivity;
import com.zalrevel.app.views.activities.TVShowDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TvShowsTest extends AppTestBase {

    /**
     * getDeclaredField only sees fields declared on exactly the given class, not inherited ones,
     * so callers pass the declaring class rather than relying on owner.getClass().
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Depth-first, pre-order search that returns the first ListView found, or null if there is
     * none. It is used on a dialog's decor view, where the list's id is not known.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every show built here airs Tuesday, Thursday and Saturday at 20:30, so the tests can vary
     * only the id.
     */
    private static Post show(int id) {
        return new com.google.gson.Gson().fromJson("{\"id\":" + id + ",\"type\":\"posts\",\"attributes\":{\"title\":\"Late Night Talk\","
                + "\"hour\":\"20:30\",\"postable-type\":\"TvShowPost\",\"days\":{\"tuesday\":true,\"thursday\":true,\"saturday\":true}}}", Post.class);
    }

    @Test
    public void scheduleShowsThePickedDaysShowsWithTheirRemindersAndOpensAShow() throws Exception {
        // The reminder is stored before MainActivity is built, so the schedule built afterwards
        // can mark show 13 with the alarm icon.
        Post reminded = show(13);
        reminded.attributes.typeAlarm = 1;
        AppUtils.addReminder(context(), reminded);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_tv_shows);
        CompactCalendarView calendar = (CompactCalendarView) main.findViewById(R.id.compactcalendar_view);
        // The day-click listener sits in a private field of the calendar's controller. Calling
        // onDayClick on it directly avoids simulating a touch on a drawn day cell.
        Object controller = field(calendar, CompactCalendarView.class, "compactCalendarController");
        CompactCalendarView.CompactCalendarViewListener listener = (CompactCalendarView.CompactCalendarViewListener)
                field(controller, controller.getClass(), "listener");
        Calendar saturday = Calendar.getInstance();
        // The chosen day is a Saturday, one of the show's days.
        saturday.set(2026, Calendar.DECEMBER, 12, 12, 0, 0);
        listener.onDayClick(saturday.getTime());

        ListView list = (ListView) main.findViewById(R.id.tv_shows_list);
        // Two rows are expected, with the show under test at position 1. The row at position 0 has
        // no reminder, so its alarm icon must be GONE.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Late Night Talk", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.alarm).getVisibility());
        assertNotNull(((ImageView) row.findViewById(R.id.alarm)).getDrawable());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.alarm).getVisibility());

        // The id passed, 13, matches the show, and the started Intent must carry that Post under
        // "tv_show".
        list.performItemClick(row, 1, 13);
        Intent detail = nextStarted(main);
        assertEquals(TVShowDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(13, ((Post) detail.getParcelableExtra("tv_show")).id);
    }

    @Test
    public void showDetailShowsHoursAndHandlesFavouriteAndShare() {
        // The favourite clicks below are checked with a logged-in user.
        loginDemo();
        TVShowDetailActivity detail = Robolectric.buildActivity(TVShowDetailActivity.class,
                new Intent(context(), TVShowDetailActivity.class).putExtra("tv_show", show(13))).setup().get();
        assertEquals("Tuesday, Thursday, Saturday", ((TextView) detail.findViewById(R.id.days)).getText().toString());
        // startsWith allows for further text after the time. hour3 and hour4 expect 2 and 3 hours
        // after 20:30.
        assertTrue(((TextView) detail.findViewById(R.id.hour1)).getText().toString().startsWith("20:30"));
        assertTrue(((TextView) detail.findViewById(R.id.hour3)).getText().toString().startsWith("22:30"));
        assertTrue(((TextView) detail.findViewById(R.id.hour4)).getText().toString().startsWith("23:30"));

        detail.findViewById(R.id.fav).performClick();
        assertEquals(context().getString(R.string.success_add_favourites), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.fav).performClick();
        assertEquals(context().getString(R.string.success_delete_favourite), ShadowToast.getTextOfLatestToast());
        // A third click adds the favourite again, so the toggle is exercised in both directions
        // twice without a further assertion.
        detail.findViewById(R.id.fav).performClick();

        detail.findViewById(R.id.share).performClick();
        Intent share = nextStarted(detail);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Late Night Talk"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.content).getVisibility());
    }

    /**
     * Opens the reminder menu, picks the list item at the given position (the view is null and the
     * id equals the position), then confirms with the dialog's positive button.
     */
    private void chooseReminder(TVShowDetailActivity detail, int position) {
        shadowOf(detail).clickMenuItem(R.id.action_reminder);
        ListView list = findList(latestDialog().getWindow().getDecorView());
        list.performItemClick(null, position, position);
        clickPositive();
    }

    /** The next time still to come that lies the given hours before the show's hour of some day. */
    private static long nextBefore(Calendar show, int hours) {
        Calendar alarm = (Calendar) show.clone();
        alarm.add(Calendar.HOUR, -hours);
        // Example: with the show at 20:30 and hours = 24, the alarm starts at 20:30 on the
        // previous day and moves forward one day at a time until it is no longer in the past. It
        // lands at today's 20:30 if that is still ahead, otherwise tomorrow's.
        while (alarm.before(Calendar.getInstance())) {
            alarm.add(Calendar.DAY_OF_MONTH, 1);
        }
        return alarm.getTimeInMillis();
    }

    @Test
    public void reminderTypeSetsTheAlarmBeforeTheShowAndAnyOtherCancelsIt() throws Exception {
        TVShowDetailActivity detail = Robolectric.buildActivity(TVShowDetailActivity.class,
                new Intent(context(), TVShowDetailActivity.class).putExtra("tv_show", show(13))).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        SimpleDateFormat pst = new SimpleDateFormat("HH:mm");
        // A pattern with only HH:mm parses onto the first day of the epoch, when PST8PDT is on
        // standard time (UTC-8). Reading HOUR_OF_DAY in the default zone converts the Pacific
        // hour, so under UTC 20:30 gives hour 4.
        pst.setTimeZone(TimeZone.getTimeZone("PST8PDT"));
        Calendar hour = Calendar.getInstance();
        hour.setTime(pst.parse("20:30"));
        Calendar show = Calendar.getInstance();
        show.set(Calendar.HOUR_OF_DAY, hour.get(Calendar.HOUR_OF_DAY));
        show.set(Calendar.MINUTE, 30);
        // Milliseconds are left at their current value; the 1500 ms tolerance in the assertions
        // absorbs this.
        show.set(Calendar.SECOND, 0);

        // Position 0 stores reminder type 1 and sets the alarm one hour before the show.
        chooseReminder(detail, 0);
        // getNextScheduledAlarm removes the alarm from the shadow's list, so the later peeks see
        // only the alarm set by the next choice.
        long oneHourBefore = alarms.getNextScheduledAlarm().triggerAtTime;
        assertEquals(nextBefore(show, 1), oneHourBefore, 1500);
        assertEquals(1, AppUtils.getTvShowAlarms(context()).get(0).attributes.typeAlarm);
        shadowOf(detail).clickMenuItem(R.id.action_reminder);
        // Idling lets the dialog lay out its list rows before getChildAt reads them.
        idle();
        // The stored type is preselected when the dialog reopens: the first row is checked.
        assertTrue(((CheckedTextView) findList(latestDialog().getWindow().getDecorView()).getChildAt(0)).isChecked());
        latestDialog().dismiss();

        // Position 2 stores type 3 and moves the alarm to 24 hours before the show.
        chooseReminder(detail, 2);
        assertEquals(nextBefore(show, 24), alarms.peekNextScheduledAlarm().triggerAtTime, 1500);
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
        assertEquals(3, AppUtils.getTvShowAlarms(context()).get(0).attributes.typeAlarm);

        // The PendingIntent's saved intent is handed straight to AlarmReceiver to stand for the
        // alarm going off. The title is read from the notification extras key "android.title".
        Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        new AlarmReceiver().onReceive(context(), fired);
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Late Night Talk", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        // Position 3 cancels the alarm and deletes the stored reminder, leaving nothing scheduled
        // or saved.
        chooseReminder(detail, 3);
        assertEquals(null, alarms.peekNextScheduledAlarm());
        assertTrue(AppUtils.getTvShowAlarms(context()).isEmpty());
    }
}
