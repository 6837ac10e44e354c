/*
 * Lists the user's own Prayer objects in a RecyclerView, with edit and delete icons on each row.
 * Each bind fills the title, creation time and description from the Prayer at that position. It
 * also sets a count text chosen by setPeopleCount. Clicks are forwarded to an
 * OnFragmentInteractionListener as onUpdatePrayer or onDeletePrayer, carrying the bound Prayer.
 * The adapter changes neither the list nor the server itself; the listener owns those actions.
 */
package br.com.velmerel.promisebox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.rest.model.Prayer;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnFragmentInteractionListener;

import java.util.ArrayList;

public class PrayerAdapter extends RecyclerView.Adapter<PrayerAdapter.ViewHolder> {

    /**
     * Receives the row's edit and delete clicks; it must be non-null, because the click handlers
     * call it without checks.
     */
    private OnFragmentInteractionListener mListener;
    private Context context;
    private ArrayList<Prayer> prayerList;

    public PrayerAdapter(Context c, ArrayList<Prayer> prayers, OnFragmentInteractionListener listener) {
        this.context = c;
        this.prayerList = prayers;
        this.mListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView title;
        public TextView description;
        public TextView createdAt;
        public TextView prayingFor;
        public ImageView edit;
        public ImageView delete;

        public ViewHolder(View v) {
            super(v);
            this.title = (TextView) v.findViewById(R.id.prayer_list_item_title);
            this.description = (TextView) v.findViewById(R.id.prayer_list_item_description);
            this.createdAt = (TextView) v.findViewById(R.id.prayer_list_item_created_at);
            this.prayingFor = (TextView) v.findViewById(R.id.prayer_list_item_praying_for);
            this.edit = (ImageView) v.findViewById(R.id.prayer_list_item_edit_prayer);
            this.delete = (ImageView) v.findViewById(R.id.prayer_list_item_delete_prayer);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.prayer_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the anonymous click listeners below can capture this position's
        // Prayer.
        final Prayer prayer = prayerList.get(position);
        holder.title.setText(prayer.getTitle());
        holder.createdAt.setText(prayer.getCreatedAt());
        holder.description.setText(prayer.getDescription());
        // Handle singular and plural text here
        setPeopleCount(holder, prayer.getPrayingFor());
        // A new listener is set on every bind and replaces the old one. A recycled row therefore
        // acts on the prayer it now shows, not the one it showed before.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onUpdatePrayer(prayer);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDeletePrayer(prayer);
            }
        });
    }

    /**
     * This method handles pluralization in Java.
     */
    private void setPeopleCount(ViewHolder holder, int prayingFor) {
        // Example: 1 gives praying_for_one, 4 gives praying_for_many with 4 inserted, and 0 or a
        // negative count gives the fixed praying_for_none text. The all-prayers list uses a
        // different zero string.
        if(prayingFor == 1) {
            holder.prayingFor.setText(context.getResources().getString(R.string.praying_for_one, prayingFor));
        } else if(prayingFor > 1) {
            holder.prayingFor.setText(context.getResources().getString(R.string.praying_for_many, prayingFor));
        } else {
            holder.prayingFor.setText(R.string.praying_for_none);
        }
    }

    @Override
    public int getItemCount() {
        return prayerList.size();
    }
}
