/*
 * Edits an existing prayer. The form is filled from the fragment arguments under the keys id,
 * title, description, testimony and answered, after initViews has bound the fields. Saving
 * validates the fields, switches to the waiting state through the inherited toggleViews, sends a
 * Prayer with the same id to PrayerService.updatePray and waits for callbackUpdatePrayer. A 204
 * reply returns to the prayer list through the host, and a failure toasts and switches back to the
 * form.
 */
package br.com.velmerel.promisebox.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class FragmentPrayerFormEdit extends GenericFragment{
    /**
     * Set from the "id" argument; it stays 0 when there are no arguments or no such key.
     */
    private int prayerId;

    private EditText title;
    private EditText description;
    private EditText testimony;
    private CheckBox checkAnswered;

    private OnFragmentInteractionListener mListener;

    View.OnClickListener saveOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Values are read at click time, so they include whatever the user typed after the
            // arguments were loaded.
            String t = title.getText().toString();
            String d = description.getText().toString();
            String ts = testimony.getText().toString();
            boolean answered = checkAnswered.isChecked();

            // validateForm stops at the first failing rule, so at most one validation toast
            // appears per click.
            if (validateForm(t, d, ts, answered)) {
                // Switched before the request and switched back only in the failure callback, so
                // the two calls pair up.
                toggleViews();

                Prayer prayer = new Prayer();
                prayer.setId(prayerId);
                prayer.setTitle(t);
                prayer.setDescription(d);
                // The answered flag is read from the checkbox again rather than from the local
                // copy taken above.
                prayer.setAnswered(checkAnswered.isChecked());
                prayer.setTestimony(ts);

                PrayerService.updatePray(prayerId, accessKey, prayer, callbackUpdatePrayer);
            }
        }
    };

    private Callback<Prayer> callbackUpdatePrayer = new Callback<Prayer>() {
        @Override
        public void success(Prayer prayerResponse, Response response) {
            // Only 204 leaves the form. Any other success status keeps the waiting state. After
            // onDetach (mListener null) the form is already gone.
            if (response.getStatus() == 204 && mListener != null) {

                UiUtils.showToast(getActivity(), R.string.prayer_form_success_update);
                // The host replaces this form with the prayer list.
                mListener.onLoadMyPrayer();
            }

        }

        @Override
        public void failure(RetrofitError error) {
            if (mListener != null) {
                UiUtils.showToast(getActivity(), R.string.loader_api_error);
                toggleViews();
            }
        }
    };

    public FragmentPrayerFormEdit() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_prayer_form_edit, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first because loadArguments writes into the fields it binds.
        initViews();
        loadArguments();
    }

    /*
    Utils
    */
    private void initViews() {
        title = (EditText) getView().findViewById(R.id.fragment_prayer_form_edit_title);
        testimony = (EditText) getView().findViewById(R.id.fragment_prayer_form_edit_testimony);
        description = (EditText) getView().findViewById(R.id.fragment_prayer_form_edit_description);

        checkAnswered = (CheckBox) getView().findViewById(R.id.fragment_my_prayer_form_edit_answered);

        progressBar = (ProgressBar) getView().findViewById(R.id.fragment_my_prayer_form_edit_progress);
        wait = (TextView) getView().findViewById(R.id.fragment_my_prayer_form_edit_progress_text);

        save = (FloatingActionButton) getView().findViewById(R.id.fragment_my_prayer_form_edit_save);
        save.setOnClickListener(saveOnClick);
    }

    private void loadArguments() {
        // Without arguments the form stays empty and prayerId stays 0.
        if (getArguments() != null) {
            prayerId = getArguments().getInt("id");
            title.setText(getArguments().getString("title"));
            description.setText(getArguments().getString("description"));
            testimony.setText(getArguments().getString("testimony"));
            checkAnswered.setChecked(getArguments().getBoolean("answered"));
        }
    }

    /*
    Validations
     */
    private boolean validateTitle(String title) {
        boolean valid = true;
        if (isEmpty(title)) {
            UiUtils.showToast(getActivity(), R.string.prayer_form_validation_message_title);
            valid = false;
        }
        return valid;
    }

    private boolean validateDescription(String description) {
        boolean valid = true;
        if (isEmpty(description)) {
            UiUtils.showToast(getActivity(), R.string.prayer_form_validation_message_description);
            valid = false;
        }
        return valid;
    }

    /**
     * A testimony is required exactly when the prayer is marked answered. For example, answered
     * with "  " shows the testimony message, and not answered with "thanks" shows the answered
     * message.
     */
    private boolean validateAnswered(boolean isAnswered, String testimony) {
        boolean valid = true;
        if (isEmpty(testimony) && isAnswered) {
            valid = false;
            UiUtils.showToast(getActivity(), R.string.prayer_form_validation_message_testimony);
        } else if (!isEmpty(testimony) && !isAnswered) {
            valid = false;
            UiUtils.showToast(getActivity(), R.string.prayer_form_validation_message_answered);
        }
        return valid;
    }

    private boolean validateForm(String title, String description, String testimony, boolean answered) {
        // hasAccessKey() is checked last, only after every field rule has passed.
        return validateTitle(title) && validateDescription(description) && validateAnswered(answered, testimony) && hasAccessKey();
    }

    private boolean isEmpty(String text) {
        // Only plain spaces are stripped, so "   " counts as empty but a string holding only a tab
        // does not.
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replace(" ", ""));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener, or attaching fails with a message naming the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; both callbacks check it to know whether the form is still shown.
        mListener = null;
    }

}
