/*
 * Creates a new prayer from a title and a description. Saving checks that both are non-blank and
 * that hasAccessKey() passes, switches to the waiting state through the inherited toggleViews, and
 * sends a Prayer tagged with the app's language to PrayerService.createPrayer. callbackAddPrayer
 * treats 201 as created and returns to the prayer list through the host; a failure toasts and
 * switches back to the form.
 */
package br.com.velmerel.promisebox.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FragmentPrayerFormNew extends GenericFragment {

    private EditText title;
    private EditText description;

    private OnFragmentInteractionListener mListener;

    View.OnClickListener saveOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String t = title.getText().toString();
            String d = description.getText().toString();

            // The checks stop at the first failure, so the access key is checked only after both
            // fields pass, and only one toast appears.
            if (validateTitle(t) && validateDescription(d) && hasAccessKey()) {
                toggleViews();

                // No id is set, unlike in the edit form; only title, description and language are
                // sent.
                Prayer prayer = new Prayer();
                prayer.setTitle(t);
                prayer.setDescription(d);
                // UiUtils.language() must return a decimal integer string, or Integer.parseInt
                // throws NumberFormatException.
                prayer.setLanguage(Integer.parseInt(UiUtils.language()));

                PrayerService.createPrayer(accessKey, prayer, callbackAddPrayer);
            }

        }
    };

    private Callback<Prayer> callbackAddPrayer = new Callback<Prayer>() {
        @Override
        public void success(Prayer prayerResponse, Response response) {
            // Only 201 counts as created. Other statuses keep the waiting state. After onDetach
            // (mListener null) the form is already gone.
            if (response.getStatus() == 201 && mListener != null) {

                UiUtils.showToast(getActivity(), R.string.prayer_form_success_create);
                // The host replaces this form with the prayer list.
                mListener.onLoadMyPrayer();
            }

        }

        @Override
        public void failure(RetrofitError error) {
            // Returns to the form so the user can retry, while it is still shown.
            if (mListener != null) {
                UiUtils.showToast(getActivity(), R.string.loader_api_error);
                toggleViews();
            }
        }
    };

    public FragmentPrayerFormNew() {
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
        return inflater.inflate(R.layout.fragment_prayer_form_new, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /* dados */
        title = (EditText) getView().findViewById(R.id.fragment_prayer_form_new_title);
        description = (EditText) getView().findViewById(R.id.fragment_prayer_form_new_description);

        // The inherited save, progressBar and wait fields are bound here for toggleViews to switch
        // between.
        save = (FloatingActionButton) getView().findViewById(R.id.fragment_my_prayer_form_new_save);
        save.setOnClickListener(saveOnClick);

        progressBar = (ProgressBar) getView().findViewById(R.id.fragment_my_prayer_form_new_progress);
        wait = (TextView) getView().findViewById(R.id.fragment_my_prayer_form_new_progress_text);
    }


    /*
    Validations
     */

    private boolean validateTitle(String title) {
        boolean valid = true;
        // The same blank rule as the edit form: "   " becomes "" and is rejected, but a string
        // holding only a tab is not stripped.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.replace(" ", ""))) {
            UiUtils.showToast(getActivity(), R.string.prayer_form_validation_message_title);
            valid = false;
        }
        return valid;
    }

    private boolean validateDescription(String description) {
        boolean valid = true;
        // For example, a description typed as two spaces shows the description message and the
        // request is not sent.
        if (TextUtils.isEmpty(description) || TextUtils.isEmpty(description.replace(" ", ""))) {
            UiUtils.showToast(getActivity(), R.string.prayer_form_validation_message_description);
            valid = false;
        }
        return valid;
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
        // Cleared on detach, so the callbacks skip their toast and navigation once the form is
        // gone.
        mListener = null;
    }

}
