/*
 * Builds the favorites list once, in onActivityCreated: a vertical LinearLayoutManager and a
 * FavoriteAdapter over what DbService.listFavorite() returns. The rows show the database as it was
 * at that call; nothing here reloads them.
 */
package br.com.velmerel.promisebox.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.adapter.FavoriteAdapter;
import br.com.velmerel.promisebox.dao.DbService;

/**
 * Lists the favorite promises; a tapped row reaches ActivityMain.loadFavoritePromise through the
 * row's onClick attribute.
 */
public class FragmentFavorite extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RecyclerView list = (RecyclerView) getView().findViewById(R.id.fragment_favorite_list);
        // Without a layout manager the RecyclerView lays out no rows.
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new FavoriteAdapter(DbService.listFavorite()));
    }
}
