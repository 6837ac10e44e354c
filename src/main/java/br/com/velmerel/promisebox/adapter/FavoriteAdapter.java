/*
 * Shows saved Promise objects as cards in a RecyclerView, one card per list element. Each bind
 * sets the message, passage and passage id, then gives the card a background. The background is
 * drawn at random from ten color resources. A random-index picker never returns the same index
 * twice in a row. The last chosen index is a static field, so every FavoriteAdapter instance
 * shares it.
 */
package br.com.velmerel.promisebox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.dao.model.Promise;

import java.util.ArrayList;
import java.util.Random;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ViewHolder> {

    private ArrayList<Promise> favoritesList;
    private final Random rand = new Random();
    /**
     * Static, so it persists across adapter instances. Its initial 0 means the very first pick
     * after class load never uses card01.
     */
    private static int previousColor = 0;
    /**
     * Color resource ids indexed by handleColors; at least two entries are needed or the retry
     * loop cannot end.
     */
    private final int[] cardColors = {
            R.color.card01,
            R.color.card02,
            R.color.card03,
            R.color.card04,
            R.color.card05,
            R.color.card06,
            R.color.card07,
            R.color.card08,
            R.color.card09,
            R.color.card10
    };

    public FavoriteAdapter(ArrayList<Promise> favorites) {
        this.favoritesList = favorites;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView message;
        public TextView passage;
        public TextView passageId;
        public LinearLayout promiseCard;

        public ViewHolder(View v) {
            super(v);
            this.message = (TextView) v.findViewById(R.id.favorite_list_item_message);
            this.passage = (TextView) v.findViewById(R.id.favorite_list_item_passage);
            this.passageId = (TextView) v.findViewById(R.id.favorite_list_item_passage_id);
            this.promiseCard = (LinearLayout) v.findViewById(R.id.favorite_list_item_container);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Promise promise = favoritesList.get(position);
        holder.message.setText(promise.getMessage());
        holder.passage.setText(promise.getPassage());
        holder.passageId.setText(promise.getPassageId());
        // Handle colors
        holder.promiseCard.setBackgroundResource(handleColors());
    }

    @Override
    public int getItemCount() {
        return favoritesList.size();
    }

    /**
     * This method handles the color of the promise card.
     *
     * Logic:
     * - Will receive 10 possible colors, each represented by a resource id.
     * - Will choose a color for the first item, save the index number.
     * - If will reuse the color, will compare to the previous one and generate a new color if they match.
     */
    private int handleColors() {
        // Example: if previousColor is 3 and nextInt yields 3, the loop draws again until it gets
        // any of the other nine indices. With ten colors each draw fails with chance 1/10, so the
        // retries end quickly.
        int current = rand.nextInt(cardColors.length);
        while (current == previousColor) {
            current = rand.nextInt(cardColors.length);
        }
        // Each call stores its index, so back-to-back cards differ only in bind order, not in list
        // position.
        previousColor = current;
        return cardColors[current];
    }
}
