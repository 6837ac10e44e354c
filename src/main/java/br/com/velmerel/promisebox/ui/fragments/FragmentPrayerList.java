/*
 * Loads and shows the prayer list in two chained requests: UserService fetches the ids of prayers
 * the user already prays for, and its success callback starts the PrayerService request, whose
 * prayers are saved through DbService before the full stored list is read back for the adapter.
 * Both the stored list and the user's ids go into AllPrayersAdapter. Loading starts only when a
 * name and an access key are stored and the device is online; otherwise the host activity is asked
 * to load the profile, or an offline message shows. One progress bar, text and image are reused
 * for the loading, offline, error and empty states.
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
import br.com.velmerel.promisebox.adapter.AllPrayersAdapter;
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

public class FragmentPrayerList extends GenericFragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private OnFragmentInteractionListener mListener;

    private ProgressBar loader;
    private TextView loaderText;
    private ImageView noPrayerImage;
    private ArrayList<Prayer> allPrayers;
    /**
     * Ids of prayers the user already prays for, assigned by callbackUserPrayers just before
     * loadAllPrayers runs, so it is set before the adapter is built.
     */
    private ArrayList<Integer> userPraysList;
    private LinearLayout noPrayers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prayer_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing name comes back as null, which TextUtils.isEmpty treats like an empty string,
        // so both mean no profile yet.
        String userName = UiUtils.getPrefs(getActivity()).getString(Constants.NAME, null);
        if (TextUtils.isEmpty(userName)) {
            UiUtils.showToast(getActivity(), R.string.loader_no_access_key);
            // mListener is set in onAttach, which runs before onActivityCreated; on this path the
            // view fields below stay null and no load starts.
            mListener.onLoadProfile();
        } else {
            noPrayers = (LinearLayout) getView().findViewById(R.id.fragment_prayer_list_no_pray);
            loader = (ProgressBar) getView().findViewById(R.id.fragment_prayer_list_progress);
            loaderText = (TextView) getView().findViewById(R.id.fragment_prayer_list_loader_text);
            noPrayerImage = (ImageView) getView().findViewById(R.id.fragment_prayer_list_no_prayer_image);
            mRecyclerView = (RecyclerView) getView().findViewById(R.id.fragment_prayer_list_public_list);

            allPrayers = new ArrayList<>();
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

    /**
     * Connectivity is checked once, before the first request; the second request, started from its
     * callback, does not check again.
     */
    private void loadIfConnected() {
        if (UiUtils.isConnected(getActivity())) {
            loadPrayingFor();
        } else {
            showOfflineMessage();
        }
    }

    private void loadAllPrayers(){
        // This runs inside a network callback, so the fragment may already be detached, and prefs
        // and the request need the activity.
        if(hasAccessKey() && (getActivity() != null)){
            int userId = UiUtils.getPrefs(getActivity()).getInt(Constants.API_USER_ID, 0);
            // The newest stored date for this user goes with the request, and the user id falls
            // back to 0 when none was saved. The reply is merged into the store and the screen is
            // read back from the store.
            String maxDate = DbService.getNewestAllPrayer(userId);
            // Integer.parseInt throws NumberFormatException if the language code is not a plain
            // integer.
            int language = Integer.parseInt(UiUtils.language());
            CustomBody customBody = new CustomBody(maxDate, language);
            PrayerService.allPrayers(accessKey, customBody, callbackAllPrayers);
        }
    }

    private void loadPrayingFor(){
        if(hasAccessKey()) {
            UserService.getUserPrayers(accessKey, callbackUserPrayers);
        }
    }

    /**
     * The three message methods share the loader text and image; loaderText stays visible and only
     * its text and icon change.
     */
    private void showLoadErrorMessage(){
        loader.setVisibility(View.GONE);
        loaderText.setText(R.string.prayer_list_load_error);
        noPrayerImage.setImageResource(R.drawable.ic_error_black_48dp);
        noPrayerImage.setVisibility(View.VISIBLE);
    }

    private void showOfflineMessage(){
        loader.setVisibility(View.GONE);
        loaderText.setText(R.string.prayer_list_offline_message);
        noPrayerImage.setImageResource(R.drawable.ic_not_connected_black_48dp);
        noPrayerImage.setVisibility(View.VISIBLE);
    }

    private void showNoPrayerMessage(){
        loader.setVisibility(View.GONE);
        loaderText.setText(R.string.prayer_list_no_pray);
        noPrayerImage.setImageResource(R.drawable.ic_no_prayer_black_48dp);
        noPrayerImage.setVisibility(View.VISIBLE);
    }

    private void showPrayersLoadedMessage(){
        // Called after allPrayers has been refilled from the store, so the adapter gets every
        // stored prayer, with userPraysList passed alongside.
        mAdapter = new AllPrayersAdapter(getActivity(), allPrayers, userPraysList);
        mRecyclerView.setAdapter(mAdapter);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(divider);
        UiUtils.showToast(getActivity(), R.string.prayer_list_load_success);
        loader.setVisibility(View.GONE);
        loaderText.setVisibility(View.GONE);
    }

    private Callback<List<Prayer>> callbackAllPrayers = new Callback<List<Prayer>>() {
        @Override
        public void success(List<Prayer> prayers, Response response) {
            // Other success statuses leave the screen as it is.
            if (response.getStatus() == 200) {

                if(prayers.size() > 0) {
                    for (Prayer p : prayers) {
                        DbService.handlePrayer(p);
                    }
                }
                // Left before the reply came: the prayers are stored, but there is no screen to show.
                if (getActivity() == null) {
                    return;
                }
                // Reading back the whole store means an empty reply still shows prayers saved
                // earlier; only an empty store shows the no-prayer message.
                allPrayers = DbService.listAllPrayers();
                if(allPrayers.size() > 0) {
                    showPrayersLoadedMessage();
                } else {
                    showNoPrayerMessage();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            showLoadErrorMessage();
        }
    };

    private Callback<UserPrays> callbackUserPrayers = new Callback<UserPrays>() {
        @Override
        public void success(UserPrays userPrays, Response response) {
            if(response.getStatus() == 200) {
                userPraysList = userPrays.getUser_prays();
                // The prayer request starts only after this one succeeds with 200, so
                // userPraysList is assigned before any prayers are shown.
                loadAllPrayers();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // After a failure here loadAllPrayers never runs.
            showLoadErrorMessage();
        }
    };
}
