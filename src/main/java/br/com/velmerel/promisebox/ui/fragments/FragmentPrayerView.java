/*
 * Shows one prayer passed in as string arguments and lets the user join those praying for it.
 * onActivityCreated binds the views, then reads the arguments, then either wires the button or
 * shows the already-praying state; checkUserPrayer depends on the flag that loadArguments sets and
 * on the views from initViews, so the order matters. A click sends the request and switches to the
 * waiting state, and the callback switches back and, on 204, shows the already-praying state.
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
import br.com.velmerel.promisebox.rest.model.Prayer;
import br.com.velmerel.promisebox.rest.service.PrayerService;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnFragmentInteractionListener;
import br.com.velmerel.promisebox.utils.UiUtils;
import br.com.velmerel.promisebox.widget.FloatingActionButton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentPrayerView extends GenericFragment {

    private OnFragmentInteractionListener mListener;

    private TextView name, title, createdAt, description, prayingForText, alreadyPrayingFor;
    /**
     * Stays false without arguments, which leaves the button active.
     */
    private boolean userPrayer = false;
    /**
     * Stays 0 when there are no arguments.
     */
    private int prayerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prayer_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        loadArguments();
        checkUserPrayer();
    }

    private void initViews(){
        name = (TextView) getView().findViewById(R.id.fragment_prayer_view_name);
        title = (TextView) getView().findViewById(R.id.fragment_prayer_view_title);
        createdAt = (TextView) getView().findViewById(R.id.fragment_prayer_view_created_at);
        description = (TextView) getView().findViewById(R.id.fragment_prayer_view_description);
        prayingForText = (TextView) getView().findViewById(R.id.fragment_prayer_view_praying_for_text);
        // save, progressBar and wait are fields declared outside this class; they are assigned
        // here, before any click can reach toggleViews.
        save = (FloatingActionButton) getView().findViewById(R.id.fragment_prayer_view_add_praying_for);
        progressBar = (ProgressBar) getView().findViewById(R.id.fragment_prayer_view_progress);
        wait = (TextView) getView().findViewById(R.id.fragment_prayer_view_progress_text);
        alreadyPrayingFor = (TextView) getView().findViewById(R.id.fragment_prayer_view_already_praying);
    }

    private void loadArguments(){
        if(getArguments() != null){
            name.setText(getArguments().getString("name"));
            title.setText(getArguments().getString("title"));
            createdAt.setText(getArguments().getString("created_at"));
            description.setText(getArguments().getString("description"));
            // The id arrives as a string; a missing or non-numeric value makes Integer.parseInt
            // throw NumberFormatException, ending onActivityCreated before checkUserPrayer.
            prayerId = Integer.parseInt(getArguments().getString("id"));
            userPrayer = getArguments().getBoolean("flag");
        }
    }

    private void checkUserPrayer() {
        if(!userPrayer){
            // When the flag is set no listener is attached, and the button is hidden instead.
            save.setOnClickListener(addPrayingForOnClick);
        } else {
            showAlreadyPraying();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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

    View.OnClickListener addPrayingForOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request goes out first and toggleViews then switches to the waiting state; each
            // callback path that still has an activity calls toggleViews again to switch back.
            PrayerService.addPrayingFor(prayerId, accessKey, callbackAddPrayingFor);
            toggleViews();
        }
    };

    private void showAlreadyPraying(){
        save.setVisibility(View.GONE);
        prayingForText.setVisibility(View.GONE);
        alreadyPrayingFor.setVisibility(View.VISIBLE);
    }

    private Callback<Prayer> callbackAddPrayingFor = new Callback<Prayer>() {
        @Override
        public void success(Prayer prayerResponse, Response response) {
            // Only 204 counts as added; with any other status the views stay as the click toggled
            // them.
            if (response.getStatus() == 204) {
                if(getActivity() != null) {
                    // praying_for_message is formatted with the name currently shown on screen.
                    UiUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.praying_for_message, name.getText()));
                    // Toggling back before hiding keeps the two toggleViews calls paired;
                    // showAlreadyPraying then hides the button and its text.
                    toggleViews();
                    showAlreadyPraying();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Like success, it can arrive after the fragment has detached.
            if(getActivity() != null) {
                UiUtils.showToast(getActivity(), R.string.loader_api_error);
                toggleViews();
            }
        }
    };

}
