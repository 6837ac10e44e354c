/*
 * Lists the signed-in user's prayers and handles removing, restoring and deleting them. When the
 * activity is created, a missing name in the preferences sends the user to the profile screen;
 * otherwise the views are bound and, if the device is online, PrayerService is asked for the
 * prayers through callbackMyPrayers. A 200 reply stores each prayer with DbService, rereads the
 * list from the local database by the user id in the preferences, and then either builds the
 * adapter or shows the empty message. The OnPrayerInteractionListener methods change the shared
 * myPrayers list and call notify on mAdapter.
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
import br.com.velmerel.promisebox.adapter.PrayerAdapter;
import br.com.velmerel.promisebox.dao.DbService;
import br.com.velmerel.promisebox.decorator.DividerItemDecoration;
import br.com.velmerel.promisebox.rest.model.Prayer;
import br.com.velmerel.promisebox.rest.service.PrayerService;
import br.com.velmerel.promisebox.ui.ActivityMain;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnFragmentInteractionListener;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnPrayerInteractionListener;
import br.com.velmerel.promisebox.utils.Constants;
import br.com.velmerel.promisebox.utils.Events;
import br.com.velmerel.promisebox.utils.PrayerTutorial;
import br.com.velmerel.promisebox.utils.UiUtils;
import br.com.velmerel.promisebox.widget.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentMyPrayer extends GenericFragment implements OnPrayerInteractionListener {

    /**
     * Bound in onActivityCreated to this view's widgets, for the animate and toggle helpers.
     */
    private RecyclerView mRecyclerView;
    /**
     * Created only in showPrayersLoadedMessage, so the animate helpers that notify it need a
     * successful load with at least one prayer first.
     */
    private RecyclerView.Adapter mAdapter;

    private FloatingActionButton addPrayer;
    private ImageView noPrayerImage;
    private TextView loaderText;
    private ProgressBar loader;

    /**
     * The layout that toggleVisibility shows once the list is empty, separate from the loader text
     * and image that the show helpers change.
     */
    private LinearLayout noPrayers;

    private RecyclerView.LayoutManager mLayoutManager;

    private OnFragmentInteractionListener mListener;
    /**
     * Starts as an empty list in onActivityCreated and is replaced by DbService.listMyPrayers when
     * the stored user id is positive. The same instance goes to PrayerAdapter, so the edits in the
     * animate helpers are what the adapter sees when notified.
     */
    private ArrayList<Prayer> myPrayers;

    /**
     * Asks the host activity to open the new-prayer form.
     */
    View.OnClickListener addPrayerOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onLoadPrayerForm();
        }
    };

    /*
    Callback sucesso  / falha para carregamento de orações
     */

    private Callback<List<Prayer>> callbackMyPrayers = new Callback<List<Prayer>>() {
        @Override
        public void success(List<Prayer> prayers, Response response) {

            // Only 200 is handled; any other success status leaves the loader as it was.
            if (response.getStatus() == 200) {
                /* persistir oraçoes em banco local */
                if (prayers.size() > 0) {
                    for (Prayer p : prayers) {
                        // Each returned prayer is passed to DbService one at a time.
                        DbService.handlePrayer(p);
                    }

                }

                // Left before the reply came: the prayers are stored, but there is no screen to show.
                if (getActivity() == null) {
                    return;
                }

                /* pegar orações no banco local */
                int userId = UiUtils.getPrefs(getActivity()).getInt(Constants.API_USER_ID, 0);
                // With no positive id the database is not read and myPrayers keeps its previous
                // contents, an empty list after onActivityCreated, which leads to the no-prayer
                // message.
                if (userId > 0) {
                    myPrayers = DbService.listMyPrayers(userId);
                }

                // For example, three stored rows show the list and toast success, while zero rows
                // show the no-prayer image with the add button.
                if (myPrayers.size() > 0) {
                    showPrayersLoadedMessage();
                } else {
                    showNoPrayerMessage();
                }

            }

        }

        @Override
        public void failure(RetrofitError error) {
            // Hides the loader and shows the error image; the add button keeps its current
            // visibility.
            showLoadErrorMessage();
        }
    };

    /**
     * Server deletion only logs on 204. A failure changes nothing locally, but the user is told.
     */
    private Callback<Prayer> callbackDestroyPrayer = new Callback<Prayer>() {
        @Override
        public void success(Prayer prayer, Response response) {
            if (response.getStatus() == 204) {
                System.out.println("oracao excluida com sucesso!");
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // The toast needs a context, so it is shown only while the fragment is still attached.
            if (getActivity() != null) {
                UiUtils.showToast(getActivity(), R.string.loader_api_error);
            }
        }
    };

    public FragmentMyPrayer() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_prayer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null or empty name counts as missing; in that case none of the views below are bound.
        if(TextUtils.isEmpty(UiUtils.getPrefs(getActivity()).getString(Constants.NAME, null))){
            UiUtils.showToast(getActivity(), R.string.loader_no_access_key);
            mListener.onLoadProfile();
        } else {
            addPrayer = (FloatingActionButton) getView().findViewById(R.id.fragment_my_prayer_add);
            addPrayer.setOnClickListener(addPrayerOnClick);

            noPrayers = (LinearLayout) getView().findViewById(R.id.fragment_my_prayer_no_pray);

            /* loader */
            loader = (ProgressBar) getView().findViewById(R.id.fragment_my_prayer_progress);
            loaderText = (TextView) getView().findViewById(R.id.fragment_my_prayer_loader_text);
            noPrayerImage = (ImageView) getView().findViewById(R.id.fragment_my_prayer_no_prayer_image);

            mRecyclerView = (RecyclerView) getView().findViewById(R.id.fragment_my_prayer_list);

            // The list and layout manager are set before loading, because the callback and show
            // helpers use them.
            myPrayers = new ArrayList<>();
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

            // Runs after the views are bound, since every show helper writes to them.
            loadIfConnected();

            if (UiUtils.getPrefs(getActivity()).getBoolean(Constants.SHOULD_SHOW_PRAYER_TUTORIAL, false)) {
                PrayerTutorial.resume((ActivityMain) getActivity());
                // The flag is cleared right after the tutorial resumes, so it resumes at most once
                // per time the flag is set.
                UiUtils.getPrefsEditor(getActivity()).putBoolean(Constants.SHOULD_SHOW_PRAYER_TUTORIAL, false).commit();
            }
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; the cast failure is rethrown with a message
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach, so code that calls the listener must run while attached.
        mListener = null;
    }


    /*
    Utils
     */

    private void loadIfConnected() {
        // When offline no request is sent, and the add button is hidden.
        if (UiUtils.isConnected(getActivity())) {
            loadMyPrayers();
        } else {
            showOfflineMessage();
        }
    }

    private void showOfflineMessage() {
        loader.setVisibility(View.GONE);
        loaderText.setText(R.string.my_prayers_offline_message);
        noPrayerImage.setImageResource(R.drawable.ic_not_connected_black_48dp);
        noPrayerImage.setVisibility(View.VISIBLE);
        addPrayer.setVisibility(View.GONE);
    }

    private void showNoPrayerMessage() {
        loader.setVisibility(View.GONE);
        loaderText.setText(R.string.my_prayers_no_pray);
        noPrayerImage.setImageResource(R.drawable.ic_no_prayer_black_48dp);
        noPrayerImage.setVisibility(View.VISIBLE);
        // The add button stays visible so the user can create a first prayer.
        addPrayer.setVisibility(View.VISIBLE);
    }

    private void showLoadErrorMessage() {
        loader.setVisibility(View.GONE);
        loaderText.setText(R.string.my_prayers_load_error);
        noPrayerImage.setImageResource(R.drawable.ic_error_black_48dp);
        noPrayerImage.setVisibility(View.VISIBLE);
    }

    private void showPrayersLoadedMessage() {
        // A new adapter is built on each successful load, wrapping the current myPrayers list.
        mAdapter = new PrayerAdapter(getActivity(), myPrayers, mListener);
        mRecyclerView.setAdapter(mAdapter);

        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(divider);

        UiUtils.showToast(getActivity(), R.string.my_prayers_load_success);
        loader.setVisibility(View.GONE);
        // The loader text is hidden entirely rather than given a message.
        loaderText.setVisibility(View.GONE);
        addPrayer.setVisibility(View.VISIBLE);
    }

    private void loadMyPrayers() {
        // The request is sent only when hasAccessKey() returns true, with accessKey from
        // GenericFragment; otherwise no show helper runs.
        if (hasAccessKey()) {
            PrayerService.myPrayers(accessKey, callbackMyPrayers);
        }
    }

    @Override
    public void onPrayerInteractionRemove(Prayer prayer) {
        animatePrayerExclusion(prayer);
        // Records the delete as an analytics event through the host, after the list has changed.
        mListener.onEventRegistry(Events.CATEGORY_PRAYER_MY.toString(), Events.ACTION_PRAYER_DELETE.toString());

    }

    @Override
    public void onPrayerInteractionDeleteFromServer(Prayer prayer) {
        // Only the server is asked to delete by the prayer's id; the local list is changed by
        // onPrayerInteractionRemove, not here.
        PrayerService.destroyPray(prayer.getId(), accessKey, callbackDestroyPrayer);
    }

    @Override
    public void onPrayerInteractionRestore(Prayer prayer) {
        animatePrayerInclusion(prayer);
        mListener.onEventRegistry(Events.CATEGORY_PRAYER_MY.toString(), Events.ACTION_PRAYER_UNDO.toString());
    }

    private void animatePrayerExclusion(Prayer prayer) {
        // Matches by id, and notifyItemRemoved gets the index i the item held before it is
        // removed.
        for (int i = 0; i < myPrayers.size(); i++) {
            if (myPrayers.get(i).getId() == prayer.getId()) {
                mAdapter.notifyItemRemoved(i);
                myPrayers.remove(prayer);
            }
        }
        // Switches to the empty layout if that was the last prayer.
        toggleVisibility();
    }

    private void animatePrayerInclusion(Prayer prayer) {
        // A restored prayer is appended at the end, not at its old position: with four items it
        // goes to index 4 and the list scrolls there.
        myPrayers.add(prayer);
        toggleVisibility();
        mAdapter.notifyItemInserted(myPrayers.size() - 1);
        mRecyclerView.scrollToPosition(myPrayers.size() - 1);
    }

    private void toggleVisibility() {
        if (myPrayers.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            noPrayers.setVisibility(View.GONE);
            mRecyclerView.setHasFixedSize(true);
        } else {
            noPrayers.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

}
