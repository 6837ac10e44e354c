/*
 * Shows a list of Prayer objects as answered-prayer rows in a RecyclerView. Each row carries the
 * prayer's name, title, description, testimony, creation time and answer time, plus a hidden-state
 * pair of id and flag. A second list of integer ids marks the prayers in which the user took part.
 * As in the other prayer list, both lists are stored by reference. Rows show the list contents
 * only as of the last adapter notification.
 */
package br.com.velmerel.promisebox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.rest.model.Prayer;

import java.util.ArrayList;

public class AnsweredPrayersAdapter extends RecyclerView.Adapter<AnsweredPrayersAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Prayer> prayerList;
    /**
     * Ids compared to Prayer.getId() on every bind; a match sets the flag to "1" and shows the
     * youPrayed view.
     */
    private ArrayList<Integer> userPrays;

    public AnsweredPrayersAdapter(Context c, ArrayList<Prayer> prayers, ArrayList<Integer> up) {
        this.context = c;
        this.prayerList = prayers;
        this.userPrays = up;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView title;
        public TextView createdAt;
        public TextView youPrayed;
        public TextView description;
        public TextView testimony;
        public TextView answeredAt;
        public TextView prayerId;
        public TextView prayFlag;

        public ViewHolder(View v) {
            super(v);
            this.name = (TextView) v.findViewById(R.id.answered_prayers_list_item_name);
            this.title = (TextView) v.findViewById(R.id.answered_prayers_list_item_title);
            this.createdAt = (TextView) v.findViewById(R.id.answered_prayers_list_item_created_at);
            // The "you prayed" view is found under the layout id ending in you_are_praying.
            this.youPrayed = (TextView) v.findViewById(R.id.answered_prayers_list_item_you_are_praying);
            this.description = (TextView) v.findViewById(R.id.answered_prayers_list_item_description);
            this.testimony = (TextView) v.findViewById(R.id.answered_prayers_list_item_testimony);
            this.answeredAt = (TextView) v.findViewById(R.id.answered_prayers_list_item_answered_at);
            this.prayerId = (TextView) v.findViewById(R.id.answered_prayers_list_item_prayer_id);
            this.prayFlag = (TextView) v.findViewById(R.id.answered_prayers_list_item_user_pray_flag);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.answered_prayers_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Prayer prayer = prayerList.get(position);
        // The name is inserted into the same praying_for format string that the all-prayers list
        // uses.
        holder.name.setText(context.getResources().getString(R.string.praying_for, prayer.getName()));
        holder.title.setText(prayer.getTitle());
        holder.createdAt.setText(prayer.getCreatedAt());
        holder.description.setText(prayer.getDescription());
        holder.testimony.setText(prayer.getTestimony());
        holder.answeredAt.setText(prayer.getAnsweredAt());
        // Integer.toString avoids setText(int), which would treat the id as a resource id.
        holder.prayerId.setText(Integer.toString(prayer.getId()));
        // Each branch resets both the flag and the visibility, because recycled holders keep old
        // values. GONE removes the marker's space entirely, unlike INVISIBLE.
        if(userPrays.contains(prayer.getId())) {
            holder.prayFlag.setText("1");
            holder.youPrayed.setVisibility(View.VISIBLE);
        } else {
            holder.prayFlag.setText("0");
            holder.youPrayed.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return prayerList.size();
    }
}
