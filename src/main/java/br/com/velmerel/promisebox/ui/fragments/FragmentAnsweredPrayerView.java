/*
 * Shows one answered prayer read-only. After the activity is created, it binds the layout's text
 * views, fills them from the argument bundle, and reveals an extra line when the bundle's "flag"
 * is true. The three steps in onActivityCreated must run in that order: loadArguments writes into
 * views found by initViews, and checkUserPrayer reads the flag that loadArguments sets. The
 * hosting activity has to implement OnFragmentInteractionListener, or attaching fails.
 */
package br.com.velmerel.promisebox.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnFragmentInteractionListener;

public class FragmentAnsweredPrayerView extends GenericFragment {

    private TextView testimony;
    private TextView answeredAt;
    private TextView helpedPrayingFor;
    private TextView title;
    private TextView description;
    private TextView name;
    private OnFragmentInteractionListener mListener;

    /**
     * Parsed from the "id" string argument; it stays 0 when there are no arguments.
     */
    private int prayerId;
    /**
     * Defaults to false, so with no arguments the helped-praying line keeps the visibility set in
     * the layout.
     */
    private boolean userPrayer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_answered_prayer_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        loadArguments();
        checkUserPrayer();
    }

    /**
     * Looks views up through getView(), which is only non-null after onCreateView has returned, so
     * this cannot run from onCreate. progressBar and wait are fields inherited from
     * GenericFragment.
     */
    private void initViews() {
        name = (TextView) getView().findViewById(R.id.fragment_answered_prayer_view_name);
        title = (TextView) getView().findViewById(R.id.fragment_answered_prayer_view_title);
        description = (TextView) getView().findViewById(R.id.fragment_answered_prayer_view_description);
        testimony = (TextView) getView().findViewById(R.id.fragment_answered_prayer_view_testimony);
        answeredAt = (TextView) getView().findViewById(R.id.fragment_answered_prayer_view_answered_at);
        progressBar = (ProgressBar) getView().findViewById(R.id.fragment_answered_prayer_view_progress);
        wait = (TextView) getView().findViewById(R.id.fragment_answered_prayer_view_progress_text);
        helpedPrayingFor = (TextView) getView().findViewById(R.id.fragment_answered_prayer_view_helped_praying_for);
    }

    /**
     * Every value is read as a string except "flag". "id" must be a decimal integer string, since
     * Integer.parseInt throws NumberFormatException on null or other text; for example, "42" gives
     * prayerId 42.
     */
    private void loadArguments() {
        if(getArguments() != null) {
            name.setText(getArguments().getString("name"));
            title.setText(getArguments().getString("title"));
            description.setText(getArguments().getString("description"));
            testimony.setText(getArguments().getString("testimony"));
            answeredAt.setText(getArguments().getString("answered_at"));
            prayerId = Integer.parseInt(getArguments().getString("id"));
            userPrayer = getArguments().getBoolean("flag");
        }
    }

    private void checkUserPrayer() {
        if(userPrayer)
            showHelpedPraying();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Turns a failed cast into a ClassCastException whose message names the activity, so a
        // host without the listener fails as soon as it attaches.
        try {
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

    private void showHelpedPraying() {
        helpedPrayingFor.setVisibility(View.VISIBLE);
    }

}
