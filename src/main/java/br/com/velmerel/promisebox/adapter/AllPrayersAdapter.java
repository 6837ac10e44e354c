/*
 * Shows a list of Prayer objects in a RecyclerView, one row per list element. Rows are inflated
 * from a layout and their views cached in a ViewHolder. Each bind fills the row from the Prayer at
 * that position. A separate list of integer ids decides whether the row gets the flag "1" and a
 * visible marker. The constructor keeps both lists by reference, so later changes show only after
 * the adapter is notified.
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

public class AllPrayersAdapter extends RecyclerView.Adapter<AllPrayersAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Prayer> prayerList;
    /**
     * Prayer ids matched against each bound prayer with contains(), a linear scan on every bind.
     */
    private ArrayList<Integer> userPrays;

    public AllPrayersAdapter(Context c, ArrayList<Prayer> prayers, ArrayList<Integer> up) {
        this.context = c;
        this.prayerList = prayers;
        this.userPrays = up;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView title;
        public TextView description;
        public TextView prayingFor;
        public TextView createdAt;
        /**
         * The id and the "1"/"0" flag are stored as row text, so each row holds its prayer's
         * identity and state.
         */
        public TextView prayerId;
        public TextView prayFlag;
        public TextView youArePraying;

        public ViewHolder(View v) {
            super(v);
            this.name = (TextView) v.findViewById(R.id.all_prayers_list_item_name);
            this.title = (TextView) v.findViewById(R.id.all_prayers_list_item_title);
            this.description = (TextView) v.findViewById(R.id.all_prayers_list_item_description);
            this.prayingFor = (TextView) v.findViewById(R.id.all_prayers_list_item_praying_for);
            this.createdAt = (TextView) v.findViewById(R.id.all_prayers_list_item_created_at);
            this.prayerId = (TextView) v.findViewById(R.id.all_prayers_list_item_prayer_id);
            this.prayFlag = (TextView) v.findViewById(R.id.all_prayers_list_item_user_pray_flag);
            this.youArePraying = (TextView) v.findViewById(R.id.all_prayers_list_item_you_are_praying);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout params; attachToRoot is false because RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_prayers_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Prayer prayer = prayerList.get(position);
        // The prayer's name fills the placeholder in the praying_for format string.
        holder.name.setText(context.getResources().getString(R.string.praying_for, prayer.getName()));
        holder.title.setText(prayer.getTitle());
        holder.description.setText(prayer.getDescription());
        holder.createdAt.setText(prayer.getCreatedAt());
        // Handle singular and plural text here
        setPeopleCount(holder, prayer.getPrayingFor());
        // Converted to a String first, because setText(int) would read the id as a string resource
        // id.
        holder.prayerId.setText(Integer.toString(prayer.getId()));
        // getId() is boxed to Integer, so contains() compares values, not references. Both
        // branches set the flag and visibility because a recycled holder keeps the previous row's
        // state. INVISIBLE keeps the marker's space in the layout.
        if(userPrays.contains(prayer.getId())) {
            holder.prayFlag.setText("1");
            holder.youArePraying.setVisibility(View.VISIBLE);
        } else {
            holder.prayFlag.setText("0");
            holder.youArePraying.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return prayerList.size();
    }

    /**
     * This method handles pluralization in Java.
     */
    private void setPeopleCount(ViewHolder holder, int prayingFor) {
        // The count picks one of three strings: 1 gives praying_for_one, 5 gives praying_for_many
        // with 5 filled in, and 0 or any negative value gives the fixed praying_for_be_the_first
        // text.
        if(prayingFor == 1) {
            holder.prayingFor.setText(context.getResources().getString(R.string.praying_for_one, prayingFor));
        } else if(prayingFor > 1) {
            holder.prayingFor.setText(context.getResources().getString(R.string.praying_for_many, prayingFor));
        } else {
            holder.prayingFor.setText(R.string.praying_for_be_the_first);
        }
    }
}
