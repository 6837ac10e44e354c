/*
 * Shows a fixed layout and, once the activity exists, writes this screen's title and text into
 * shared preferences under the copy keys. The toolbar's copy and share read those keys, so the
 * screen that wrote last decides what they use.
 */
package br.com.velmerel.promisebox.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.utils.Constants;
import br.com.velmerel.promisebox.utils.UiUtils;

/**
 * The Lord's prayer screen.
 */
public class FragmentFather extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_father, container, false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar's copy and share read these, as they do for a promise.
        UiUtils.getPrefsEditor(getActivity()).putString(Constants.MENU_COPY_LABEL, getString(R.string.menu_group1_item5))
                .putString(Constants.MENU_COPY_TEXT, getString(R.string.father_text)).apply();
    }
}
