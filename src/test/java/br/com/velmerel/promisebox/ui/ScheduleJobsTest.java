/*
 * Exercises the schedule screen, where each daily reminder exists in three places: a list row, a
 * DbService row and an AlarmManager alarm whose request code is the row's unique id. Tests add and
 * edit reminders through the TimePickerDialog the screen opens. They check all three places
 * through assertOneReminder, rows and the shadow alarm manager. Alarm times come from the real
 * clock, so setUpSchedule moves the default time zone before each test and restoreZone puts it
 * back afterwards. The last test fires an alarm and follows the notification it posts back into
 * the activity.
 */
package br.com.velmerel.promisebox.ui;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.velmerel.promisebox.AppTestBase;
import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.dao.DbService;
import br.com.velmerel.promisebox.dao.model.Schedule;
import br.com.velmerel.promisebox.service.AlarmReceiver;
import br.com.velmerel.promisebox.ui.fragments.FragmentSchedule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily reminders on the schedule screen, and the notification their alarm posts. */
public class ScheduleJobsTest extends AppTestBase {
    /**
     * The default zone in force before the test, restored afterwards so later tests see the
     * machine's own zone.
     */
    private TimeZone zone;

    /**
     * The clock is the real one, so the zone is picked to make the local time now lie between
     * 11:00 and 12:00: a 07:05 reminder is then always past for today and 13:30 still ahead.
     */
    @Before
    public void setUpSchedule() throws Exception {
        zone = TimeZone.getDefault();
        final int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset in hours that puts local time at 11: at 20:xx UTC, (11 - 20 + 24) % 24 = 15.
        final int offset = (11 - utcHour + 24) % 24;
        // Offsets above 14 are made negative, since real zone offsets stop at +14. An offset of 15
        // becomes -9, formatted "GMT-09:00", so 20:xx UTC reads 11:xx, and at 03:xx UTC the offset
        // 8 gives "GMT+08:00". Minutes are untouched.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The list, the database row and the alarm share one id through add, edit, delete and undo. */
    @Test
    public void addEditDeleteAndUndoReminder() throws Exception {
        // A registered user: no permission request is pending when the activity is recreated.
        prefs().edit().putBoolean("emailPermission", true).putString("api_access_key", "stored").commit();
        // The third menu item opens the schedule; with an empty database it shows the no-schedules
        // message.
        launch();
        select(R.id.navigation_sub_item_3);
        assertEquals(activity.getString(R.string.menu_group1_item3), toolbarTitle());
        assertTrue(view(R.id.fragment_schedule_no_schedules).isShown());

        pickTime(add(), 7, 5);
        // -1 skips the id check on the first add, and the id it returns must then survive the
        // edit, the restore and the undo.
        final int id = assertOneReminder(7, 5, -1);

        row(0).findViewById(R.id.schedule_list_item_edit_alarm).performClick();
        idle();
        // The edit picker must open preset to the row's current time.
        final TimePickerDialog edit = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(7, shadowOf(edit).getHourOfDay());
        assertEquals(5, shadowOf(edit).getMinute());
        pickTime(edit, 8, 30);
        assertOneReminder(8, 30, id);

        // As after a restart: the screen is restored, with the alarm intent built anew.
        setStatic(FragmentSchedule.class, "alarmReceiver", null);
        recreate();
        // rows lists each child's time text, so "[08:30]" means a single row showing the edited
        // time.
        assertEquals("[08:30]", rows().toString());
        row(0).findViewById(R.id.schedule_list_item_delete_alarm).performClick();
        idle();
        assertEquals("[]", rows().toString());
        assertTrue(view(R.id.fragment_schedule_no_schedules).isShown());
        assertTrue(DbService.listSchedule().isEmpty());
        // One delete removes the row, the database entry and the alarm together.
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
        assertEquals(activity.getString(R.string.snackbar_schedule_removed),
                ((TextView) view(android.support.design.R.id.snackbar_text)).getText().toString());

        // The snackbar's undo restores all three under the same id.
        view(android.support.design.R.id.snackbar_action).performClick();
        idle();
        assertOneReminder(8, 30, id);

        // Leaving the screen and coming back lists what the database holds.
        select(R.id.navigation_sub_item_1);
        select(R.id.navigation_sub_item_3);
        assertEquals("[08:30]", rows().toString());
    }

    /** The first alarm is the next occurrence of the time: tomorrow once it has passed, else today. */
    @Test
    public void firstAlarmIsTheNextOccurrenceOfTheTime() {
        launch();
        select(R.id.navigation_sub_item_3);
        pickTime(add(), 7, 5);
        pickTime(add(), 13, 30);
        assertEquals("[07:05, 13:30]", rows().toString());

        final List<ScheduledAlarm> alarms = alarmManager().getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (final ScheduledAlarm alarm : alarms) {
            final Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            final Calendar today = Calendar.getInstance();
            // With only two alarms, the hour tells them apart: 07:05 is before the local 11:xx set
            // in setUpSchedule, so it falls tomorrow, and 13:30 falls today.
            final boolean morning = at.get(Calendar.HOUR_OF_DAY) == 7;
            assertEquals(morning ? 5 : 30, at.get(Calendar.MINUTE));
            assertEquals(0, at.get(Calendar.SECOND));
            today.add(Calendar.DAY_OF_YEAR, morning ? 1 : 0);
            assertEquals(today.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            // Both are wall-clock wake-up alarms that repeat once a day.
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        }
    }

    @Test
    public void alarmPostsPromiseAndTapOpensIt() {
        launch();
        select(R.id.navigation_sub_item_3);
        pickTime(add(), 7, 5);

        // fireAlarm delivers the pending broadcast to AlarmReceiver, and idle lets the receiver
        // post its notification.
        alarmManager().fireAlarm(alarmManager().peekNextScheduledAlarm());
        idle();
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        final Notification n = shadowOf(nm).getAllNotifications().get(0);
        final String title = shadowOf(n).getContentTitle().toString();
        final String text = shadowOf(n).getContentText().toString();
        assertTrue(title.length() > 0 && text.length() > 0);

        // Tapping the notification reopens ActivityMain with from_push and a passage id, and the
        // title must be that passage's text in the database.
        final Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("from_push", false));
        assertEquals(title, DbService.findPromiseByPassage(open.getStringExtra("passage_id")).getPassage());

        // Launching with that intent shows the notified passage and message on the card, not a
        // random draw.
        launch(open);
        assertEquals(title, ((TextView) view(R.id.fragment_promise_passage)).getText().toString());
        assertEquals(text, ((TextView) view(R.id.fragment_promise_message)).getText().toString());
    }

    /** Checks the single reminder's row, database row and alarm; returns its id. */
    private int assertOneReminder(final int hour, final int minute, final int id) {
        // A Schedule with id 0 serves only for formatTime, so the expected text follows the app's
        // own formatting.
        final Schedule s = new Schedule(0, hour, minute);
        assertEquals("[" + s.formatTime() + "]", rows().toString());
        final List<Schedule> stored = DbService.listSchedule();
        assertEquals(1, stored.size());
        assertEquals(s.formatTime(), stored.get(0).formatTime());
        final int storedId = stored.get(0).getUniqueId();
        // The row shows the id in a text view, which must match the stored one.
        assertEquals(Integer.toString(storedId),
                ((TextView) row(0).findViewById(R.id.schedule_list_item_unique_id)).getText().toString());
        if (id >= 0) {
            assertEquals(id, storedId);
        }
        final List<ScheduledAlarm> alarms = alarmManager().getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The alarm's PendingIntent uses the unique id as its request code, which keeps each
        // reminder's alarm distinct.
        assertEquals(storedId, shadowOf(alarms.get(0).operation).getRequestCode());
        final Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals("br.com.velmerel.promisebox.schedule.PROMISE", fired.getAction());
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        final Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).triggerAtTime);
        // The trigger time is read in the current default zone and formatted the same way, so its
        // hour and minute must match the reminder.
        assertEquals(s.formatTime(), new Schedule(0, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)).formatTime());
        return storedId;
    }

    /** Taps the add button and returns the time picker it opens. */
    private TimePickerDialog add() {
        view(R.id.fragment_schedule_add).performClick();
        idle();
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    private static void pickTime(final TimePickerDialog dialog, final int hour, final int minute) {
        assertTrue(dialog.isShowing());
        // updateTime sets the picker, then the positive button confirms it, as a user would.
        dialog.updateTime(hour, minute);
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<String> rows() {
        final List<String> times = new ArrayList<>();
        // An empty list is hidden, so no children are read and the result is [].
        if (view(R.id.fragment_schedule_list).isShown()) {
            final RecyclerView list = laidOut(R.id.fragment_schedule_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                times.add(((TextView) row(i).findViewById(R.id.schedule_list_item_time)).getText().toString());
            }
        }
        return times;
    }

    private View row(final int position) {
        // Positions are child indexes, which match adapter positions only while every row fits on
        // screen.
        return ((RecyclerView) view(R.id.fragment_schedule_list)).getChildAt(position);
    }

    private static org.robolectric.shadows.ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }
}
