package br.com.velmerel.promisebox.ui.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.adapter.ScheduleAdapter;
import br.com.velmerel.promisebox.dao.DbService;
import br.com.velmerel.promisebox.dao.model.Schedule;
import br.com.velmerel.promisebox.decorator.DividerItemDecoration;
import br.com.velmerel.promisebox.service.AlarmReceiver;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnFragmentInteractionListener;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnScheduleInteractionListener;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnTutorialScheduleListener;
import br.com.velmerel.promisebox.utils.Constants;
import br.com.velmerel.promisebox.utils.Events;
import br.com.velmerel.promisebox.utils.Tutorial;
import br.com.velmerel.promisebox.widget.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * A fragment representing a list of Items.
 * <p/>
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
public class FragmentSchedule extends Fragment implements OnScheduleInteractionListener, OnTutorialScheduleListener {

    private static final String HOUR_OF_DAY = "hourOfDay";
    private static final String MINUTE = "minute";
    private static RecyclerView mRecyclerView;
    private static LinearLayout noSchedules;
    private static ArrayList<Schedule> scheduledAlarms;
    private static RecyclerView.Adapter mAdapter;
    private static OnFragmentInteractionListener mListener;
    private static Random rand = new Random();
    private static Intent alarmReceiver;
    private static AlarmManager am;
    private static DialogFragment newFragment;
    /**
     * isUpdate and uniqueId carry which schedule the time picker edits;
     * TimePickerFragment.onTimeSet reads them, so they must be set whenever a picker is shown.
     */
    private static boolean isUpdate = false;
    private static int uniqueId = 0;
    private FloatingActionButton addAlarm;
    private RecyclerView.LayoutManager mLayoutManager;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentSchedule() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created once per process from the application context and kept static, so later fragment
        // instances reuse them.
        if (alarmReceiver == null) alarmReceiver = new Intent(getActivity().getApplicationContext(), AlarmReceiver.class);
        if (am == null) am = (AlarmManager) getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        noSchedules = (LinearLayout) getView().findViewById(R.id.fragment_schedule_no_schedules);
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.fragment_schedule_list);
        addAlarm = (FloatingActionButton) getView().findViewById(R.id.fragment_schedule_add);
        addAlarm.setOnClickListener(openTimePickerDialog);

        // Must run after the views are found, since it toggles them, and before the adapter is
        // built, since the adapter takes this list.
        loadSchedules();

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new ScheduleAdapter(scheduledAlarms, mListener);
        mRecyclerView.setAdapter(mAdapter);

        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(divider);

        // Lets the tutorial drive newSchedule and onTimeSet on this fragment.
        Tutorial.setScheduleListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; the static reference is cleared in
            // onDetach.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onScheduleInteractionEdit(Schedule s) {
        newFragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt(HOUR_OF_DAY, s.getHour());
        args.putInt(MINUTE, s.getMinute());
        newFragment.setArguments(args);
        newFragment.show(getActivity().getFragmentManager(), "timePicker");
        // Set right after show(); the user cannot confirm the dialog before these run.
        isUpdate = true;
        uniqueId = s.getUniqueId();

        // mListener is null after onDetach; the resulting exception is caught here so event
        // logging never breaks the edit.
        try {
            mListener.onEventRegistry(Events.CATEGORY_SCHEDULE.toString(), Events.ACTION_SCHEDULE_EDIT.toString());
        } catch (Exception e) {
            System.out.println("Exception onEventRegistry: " + e.getMessage());
        }
    }

    @Override
    public void onScheduleInteractionRemove(Schedule s) {
        // The list, the database row and the alarm are all removed by the same uniqueId.
        animateScheduleExclusion(s);
        destroyScheduledRecord(s.getUniqueId());
        removeAlarm(getActivity().getApplicationContext(), s);

        try {
            mListener.onEventRegistry(Events.CATEGORY_SCHEDULE.toString(), Events.ACTION_SCHEDULE_DELETE.toString());
        } catch (Exception e) {
            System.out.println("Exception onEventRegistry: " + e.getMessage());
        }
    }

    @Override
    public void onScheduleInteractionRestore(Schedule s) {
        // Undo reuses the original id, so the alarm gets the same request code again; the item
        // goes back at the end of the list.
        animateScheduleInclusion(s.getUniqueId(), s.getHour(), s.getMinute());
        createScheduleRecord(s.getUniqueId(), s.getHour(), s.getMinute());
        createAlarm(getActivity(), s.getUniqueId(), s.getHour(), s.getMinute());

        try {
            mListener.onEventRegistry(Events.CATEGORY_SCHEDULE.toString(), Events.ACTION_SCHEDULE_UNDO.toString());
        } catch (Exception e) {
            System.out.println("Exception onEventRegistry: " + e.getMessage());
        }
    }

    @Override
    public void newSchedule() {
        // The tutorial goes through the same path as tapping the add button.
        addAlarm.performClick();
    }

    @Override
    public void onTimeSet() {
        if (newFragment != null) newFragment.dismiss();
        // Tutorial path: the id is drawn from 1..99998 (nextInt(99998) yields 0..99997, plus 1),
        // so it is never 0, the value the add button resets to; the schedule is always fixed at
        // 13:30.
        uniqueId = rand.nextInt(99998) + 1;
        animateScheduleInclusion(uniqueId, 13, 30);
        createScheduleRecord(uniqueId, 13, 30);
        createAlarm(getActivity().getApplicationContext(), uniqueId, 13, 30);
    }

    /**
     * Show or hide a noScheduledAlarms message as defined by the state of the list.
     */
    private static void toggleVisibility() {
        if (scheduledAlarms.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            noSchedules.setVisibility(View.GONE);
            // Set only when the list has items.
            mRecyclerView.setHasFixedSize(true);
        } else {
            noSchedules.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Create an alarm to schedule a promise.
     *
     * @param context   The package context for the receiver.
     * @param uniqueId  The unique identifier for the schedule.
     * @param hourOfDay The hourOfDay for scheduling.
     * @param minute    The minute for scheduling.
     */
    private static void createAlarm(Context context, int uniqueId, int hourOfDay, int minute) {
        // The action is part of how later getBroadcast calls for the same id match this
        // PendingIntent, so every call sets it.
        alarmReceiver.setAction(Constants.RECEIVER_ACTION);
        // uniqueId is the request code that tells the schedules apart, since they all share one
        // intent and action; FLAG_CANCEL_CURRENT drops any PendingIntent already held under that
        // id before making a new one.
        PendingIntent sender = PendingIntent.getBroadcast(context, uniqueId, alarmReceiver, PendingIntent.FLAG_CANCEL_CURRENT);
        scheduleAlarm(sender, hourOfDay, minute);
    }

    /**
     * Update an alarm to schedule a promise.
     *
     * @param context   The package context for the receiver.
     * @param uniqueId  The unique identifier for the schedule.
     * @param hourOfDay The hourOfDay for scheduling.
     * @param minute    The minute for scheduling.
     */
    private static void updateAlarm(Context context, int uniqueId, int hourOfDay, int minute) {
        alarmReceiver.setAction(Constants.RECEIVER_ACTION);
        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent under the same id, so setRepeating
        // replaces that schedule's alarm rather than adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, uniqueId, alarmReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
        scheduleAlarm(sender, hourOfDay, minute);
    }

    /**
     * Create an alarm to schedule a promise.
     *
     * @param sender    The PendingIntent to be fired when the alarm goes off.
     * @param hourOfDay The hourOfDay for scheduling.
     * @param minute    The minute for scheduling.
     */
    private static void scheduleAlarm(PendingIntent sender, int hourOfDay, int minute) {
        // Set the alarm to start at desired time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Milliseconds keep the current value, so the trigger lands up to a second past the
        // minute.
        calendar.set(Calendar.SECOND, 0);

        Date d = new Date();

        // Strictly later than now fires today; otherwise, including exactly now, the first trigger
        // moves one day ahead, e.g. at 14:00 a 13:30 schedule first fires tomorrow at 13:30, then
        // every INTERVAL_DAY.
        if (calendar.getTimeInMillis() > d.getTime()) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);

        } else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, sender);
        }
    }

    /**
     * Remove a previous scheduled alarm to a promise.
     *
     * @param context  The package context for the receiver.
     * @param schedule The schedule object with the reference for cancelling.
     */
    private static void removeAlarm(Context context, Schedule schedule) {
        // Looks up the PendingIntent by the schedule's id, then cancels both the alarm and the
        // PendingIntent.
        alarmReceiver.setAction(Constants.RECEIVER_ACTION);
        PendingIntent displayIntent = PendingIntent.getBroadcast(context, schedule.getUniqueId(), alarmReceiver, PendingIntent.FLAG_CANCEL_CURRENT);
        if (displayIntent != null) {
            am.cancel(displayIntent);
            displayIntent.cancel();
        }
    }

    /**
     * Animate the scheduled alarm into the list view.
     *
     * @param uniqueId  The unique identifier for the schedule.
     * @param hourOfDay The hourOfDay for scheduling.
     * @param minute    The minute for scheduling.
     */
    private static void animateScheduleInclusion(int uniqueId, int hourOfDay, int minute) {
        Schedule s = new Schedule(uniqueId, hourOfDay, minute);
        scheduledAlarms.add(s);
        toggleVisibility();
        // The new item is always appended, e.g. with 3 items it is notified and scrolled to
        // position 2.
        mAdapter.notifyItemInserted(scheduledAlarms.size() - 1);
        mRecyclerView.scrollToPosition(scheduledAlarms.size() - 1);
    }

    /**
     * Animate the update of a scheduled alarm in the list view.
     *
     * @param uniqueId  The unique identifier for the schedule.
     * @param hourOfDay The hourOfDay for scheduling.
     * @param minute    The minute for scheduling.
     */
    private static void animateScheduleUpdate(int uniqueId, int hourOfDay, int minute) {
        // Every entry with a matching id is updated and notified at its own position.
        for (int i = 0; i < scheduledAlarms.size(); i++) {
            if (scheduledAlarms.get(i).getUniqueId() == uniqueId) {
                scheduledAlarms.get(i).setHour(hourOfDay);
                scheduledAlarms.get(i).setMinute(minute);
                mAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Animate the removal of a scheduled alarm.
     *
     * @param schedule The schedule object with the reference for cancelling.
     */
    private static void animateScheduleExclusion(Schedule schedule) {
        for (int i = 0; i < scheduledAlarms.size(); i++) {
            if (scheduledAlarms.get(i).getUniqueId() == schedule.getUniqueId()) {
                mAdapter.notifyItemRemoved(i);
                scheduledAlarms.remove(schedule);
            }
        }
        // Runs after the removal so an emptied list shows the no-schedules message.
        toggleVisibility();
    }

    /**
     * Create a registry for the scheduled alarm.
     *
     * @param uniqueId  The unique identifier for the schedule.
     * @param hourOfDay The hourOfDay for scheduling.
     * @param minute    The minute for scheduling.
     */
    private static void createScheduleRecord(int uniqueId, int hourOfDay, int minute) {
        DbService.addSchedule(uniqueId, hourOfDay, minute);
    }

    /**
     * Update the respective registry of the scheduled alarm.
     *
     * @param uniqueId  The unique identifier for the schedule.
     * @param hourOfDay The hourOfDay for scheduling.
     * @param minute    The minute for scheduling.
     */
    private static void updateScheduleRecord(int uniqueId, int hourOfDay, int minute) {
        DbService.updateSchedule(uniqueId, hourOfDay, minute);
    }

    /**
     * Destroy a scheduled record found in db.
     *
     * @param uniqueId The unique identifier for the schedule.
     */
    private static void destroyScheduledRecord(int uniqueId) {
        DbService.deleteSchedule(uniqueId);
    }

    /**
     * Load a previous user registered scheduled alarms.
     */
    private void loadSchedules() {
        scheduledAlarms = DbService.listSchedule();
        toggleVisibility();
    }

    /**
     * The listener onClick method for the timer picker dialog.
     */
    private View.OnClickListener openTimePickerDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            newFragment = new TimePickerFragment();
            newFragment.show(getActivity().getFragmentManager(), "timePicker");
            isUpdate = false;
            // A new schedule gets its id only when the time is confirmed; 0 marks that none is
            // chosen yet.
            uniqueId = 0;

            try {
                mListener.onEventRegistry(Events.CATEGORY_SCHEDULE.toString(), Events.ACTION_SCHEDULE_NEW.toString());
            } catch (Exception e) {
                System.out.println("Exception onEventRegistry: " + e.getMessage());
            }
        }
    };

    /**
     * Creates and handles the interactions for the a time picker dialog.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            int hourOfDay, minute;

            // Arguments are set only by the edit path; a new schedule starts at the current time.
            if (args != null) {
                hourOfDay = args.getInt(FragmentSchedule.HOUR_OF_DAY);
                minute = args.getInt(FragmentSchedule.MINUTE);
            } else {
                // Use the current time as the default values for the picker
                final Calendar c = Calendar.getInstance();
                hourOfDay = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            }

            // Create a new instance of TimePickerDialog and return it
            TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, hourOfDay, minute, DateFormat.is24HourFormat(getActivity()));
            dialog.setTitle(R.string.dialog_title);
            return dialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Acts only while the picker view is on screen; otherwise the callback adds and
            // changes nothing.
            if (view.isShown()) {
                if (isUpdate) {
                    animateScheduleUpdate(uniqueId, hourOfDay, minute);
                    updateScheduleRecord(uniqueId, hourOfDay, minute);
                    updateAlarm(getActivity().getApplicationContext(), uniqueId, hourOfDay, minute);
                } else {
                    uniqueId = rand.nextInt(99998) + 1;
                    animateScheduleInclusion(uniqueId, hourOfDay, minute);
                    createScheduleRecord(uniqueId, hourOfDay, minute);
                    createAlarm(getActivity().getApplicationContext(), uniqueId, hourOfDay, minute);
                }

                // Minutes are not zero-padded, e.g. 9:05 is logged as "9:5".
                String timeSet = "Horario Configurado: " + hourOfDay + ":" + minute;

                try {
                    mListener.onEventRegistry(Events.CATEGORY_SCHEDULE.toString(), Events.ACTION_SCHEDULE_SAVE.toString(), timeSet);
                } catch (Exception e) {
                    System.out.println("Exception onEventRegistry: " + e.getMessage());
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            try {
                mListener.onEventRegistry(Events.CATEGORY_SCHEDULE.toString(), Events.ACTION_SCHEDULE_CANCEL.toString());
            } catch (Exception e) {
                System.out.println("Exception onEventRegistry: " + e.getMessage());
            }
        }
    }
}
