/*
 * Lists answered prayers in a RecyclerView after two chained server calls. If no name is stored in
 * preferences, it sends the user to the profile screen instead. Otherwise, when online, it first
 * fetches the ids the user prays for, then requests answered prayers newer than the newest one
 * stored locally, saves each one through DbService and shows the full stored list. The first
 * call's result is kept in a field because the adapter built at the end needs it, so the calls
 * must stay in this order. The offline, error and empty states share one loader text and image.
 */
package br.com.velmerel.promisebox.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.adapter.AnsweredPrayersAdapter;
import br.com.velmerel.promisebox.dao.DbService;
import br.com.velmerel.promisebox.decorator.DividerItemDecoration;
import br.com.velmerel.promisebox.rest.model.CustomBody;
import br.com.velmerel.promisebox.rest.model.Prayer;
import br.com.velmerel.promisebox.rest.model.UserPrays;
import br.com.velmerel.promisebox.rest.service.PrayerService;
import br.com.velmerel.promisebox.rest.service.UserService;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnFragmentInteractionListener;
import br.com.velmerel.promisebox.utils.Constants;
import br.com.velmerel.promisebox.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentAnsweredPrayers extends GenericFragment {

    /**
     * Replaced by the list read back from the database on a 200 reply, not appended to.
     */
    private ArrayList<Prayer> answeredPrayers;
    /**
     * Null until the user-prayers call succeeds with status 200; it is passed to the adapter
     * alongside the prayers.
     */
    private ArrayList<Integer> userPraysList;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private LinearLayout noPrayers;
    private ProgressBar loader;
    private TextView loaderText;
    private ImageView noPrayerImage;
    private RecyclerView mRecyclerView;
    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_answred_prayers, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // TextUtils.isEmpty treats both a missing name (the null default) and an empty one as not
        // set up. In that branch no view is bound and no request starts.
        if(TextUtils.isEmpty(UiUtils.getPrefs(getActivity()).getString(Constants.NAME, null))) {
            UiUtils.showToast(getActivity(), R.string.loader_no_access_key);
            // Load profile view
            mListener.onLoadProfile();
        } else {
            noPrayers = (LinearLayout) getView().findViewById(R.id.fragment_answered_prayers_no_pray);
            loader = (ProgressBar) getView().findViewById(R.id.fragment_answered_prayers_progress);
            loaderText = (TextView) getView().findViewById(R.id.fragment_answered_prayers_loader_text);
            noPrayerImage = (ImageView) getView().findViewById(R.id.fragment_answered_prayers_no_prayer_image);
            mRecyclerView = (RecyclerView) getView().findViewById(R.id.fragment_answered_prayers_public_list);

            answeredPrayers = new ArrayList<>();

            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

            loadIfConnected();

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

    private void loadIfConnected() {
        if(UiUtils.isConnected(getActivity()))
            loadPrayingFor();
        else {
            showOfflineMessage();
        }
    }

    /**
     * Sends the date DbService returns as newest for the stored user id (0 when API_USER_ID is
     * missing), together with UiUtils.language() parsed as an int. The activity check matters
     * because this runs from the first call's reply, when the fragment may already be detached and
     * getActivity() would return null.
     */
    private void loadAnsweredPrayers() {
        if(hasAccessKey() && (getActivity() != null)) {
            int userId = UiUtils.getPrefs(getActivity()).getInt(Constants.API_USER_ID, 0);

            String maxDate = DbService.getNewestAnsweredPrayer(userId);
            int language = Integer.parseInt(UiUtils.language());

            CustomBody customBody = new CustomBody(maxDate, language);
            PrayerService.answeredPrayers(accessKey, customBody, callbackAnsweredPrayers);
        }
    }

    private void loadPrayingFor() {
        // accessKey and hasAccessKey come from GenericFragment. Without a key nothing is requested
        // and no state message is shown.
        if(hasAccessKey()) {
            UserService.getUserPrayers(accessKey, callbackUserPrayers);
        }
    }

    /**
     * The three state methods differ only in text and icon: each hides the spinner and reuses
     * loaderText as the message.
     */
    private void showLoadErrorMessage() {
        loader.setVisibility(View.GONE);
        loaderText.setText(R.string.prayer_list_load_error);
        noPrayerImage.setImageResource(R.drawable.ic_error_black_48dp);
        noPrayerImage.setVisibility(View.VISIBLE);
    }

    private void showOfflineMessage() {
        loader.setVisibility(View.GONE);
        loaderText.setText(R.string.prayer_list_offline_message);
        noPrayerImage.setImageResource(R.drawable.ic_not_connected_black_48dp);
        noPrayerImage.setVisibility(View.VISIBLE);
    }

    private void showNoPrayerMessage() {
        loader.setVisibility(View.GONE);
        loaderText.setText(R.string.prayer_list_no_answered_pray);
        noPrayerImage.setImageResource(R.drawable.ic_no_prayer_black_48dp);
        noPrayerImage.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter over the stored answered prayers and the user's prayer ids, then hides
     * both the spinner and its text.
     */
    private void showPrayersLoadedMessage() {
        // specify an adapter
        mAdapter = new AnsweredPrayersAdapter(getActivity(), answeredPrayers, userPraysList);
        mRecyclerView.setAdapter(mAdapter);

        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(divider);

        UiUtils.showToast(getActivity(), R.string.answered_prayer_list_load_success);

        loader.setVisibility(View.GONE);
        loaderText.setVisibility(View.GONE);
    }

    /**
     * First of the two calls. A 200 reply stores the user's prayer ids and starts the
     * answered-prayers request; a success with any other status leaves the screen as it is.
     */
    private Callback<UserPrays> callbackUserPrayers = new Callback<UserPrays>() {
        @Override
        public void success(UserPrays userPrays, Response response) {
            if(response.getStatus() == 200) {
                userPraysList = userPrays.getUser_prays();
                loadAnsweredPrayers();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            showLoadErrorMessage();
        }
    };

    private Callback<List<Prayer>> callbackAnsweredPrayers = new Callback<List<Prayer>>() {
        @Override
        public void success(List<Prayer> prayers, Response response) {
            // Each returned prayer is stored before the list is read back, so the screen shows the
            // whole local set, not just this reply.
            if(response.getStatus() == 200) {
                if(prayers.size() > 0)
                    for (Prayer p : prayers)
                        DbService.handlePrayer(p);

                // Left before the reply came: the prayers are stored, but there is no screen to show.
                if (getActivity() == null) {
                    return;
                }

                answeredPrayers = DbService.listAnsweredPrayers();

                // For example, a reply of 0 prayers with 3 already stored still shows the list of
                // 3; the empty message appears only when the database holds none.
                if(answeredPrayers.size() > 0) {
                    showPrayersLoadedMessage();
                } else {
                    showNoPrayerMessage();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Network or conversion errors from either call end in the same error message.
            showLoadErrorMessage();
        }
    };

}
