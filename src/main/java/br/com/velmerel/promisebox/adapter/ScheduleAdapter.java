/*
 * Lists Schedule entries in a RecyclerView, one row per alarm, showing the entry's formatted time
 * and unique id. Edit and delete icons forward the row's Schedule to an
 * OnFragmentInteractionListener as onUpdateScheduleAlarm or onDeleteScheduleAlarm. The adapter
 * keeps the caller's list by reference and never changes it. Any add, edit or delete must be
 * reflected by the caller and then announced to the adapter.
 */
package br.com.velmerel.promisebox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.dao.model.Schedule;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnFragmentInteractionListener;

import java.util.ArrayList;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

    /**
     * Handles the edit and delete clicks; it is called without a null check, so it must be set.
     */
    private OnFragmentInteractionListener mListener;
    private ArrayList<Schedule> scheduleList;

    public ScheduleAdapter(ArrayList<Schedule> schedules, OnFragmentInteractionListener listener) {
        this.scheduleList = schedules;
        this.mListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView scheduledTime;
        public TextView uniqueId;
        public ImageView edit;
        public ImageView delete;

        public ViewHolder(View v) {
            super(v);
            this.scheduledTime = (TextView) v.findViewById(R.id.schedule_list_item_time);
            this.uniqueId = (TextView) v.findViewById(R.id.schedule_list_item_unique_id);
            this.edit = (ImageView) v.findViewById(R.id.schedule_list_item_edit_alarm);
            this.delete = (ImageView) v.findViewById(R.id.schedule_list_item_delete_alarm);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Schedule schedule = scheduleList.get(position);
        // The time text comes entirely from Schedule.formatTime(); the adapter does no formatting
        // of its own.
        String time = schedule.formatTime();
        holder.scheduledTime.setText(time);
        // Converted to a String so setText does not treat the id as a resource id.
        holder.uniqueId.setText(Integer.toString(schedule.getUniqueId()));
        // Listeners are replaced on each bind and capture the final schedule. A recycled row
        // therefore always reports the entry it currently shows.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onUpdateScheduleAlarm(schedule);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDeleteScheduleAlarm(schedule);
            }
        });
    }

    @Override
    public int getItemCount() {
        return scheduleList.size();
    }
}
