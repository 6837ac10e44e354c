/*
 * Offers a single in-app purchase through a shared billing helper. On activity creation it loads
 * the shared preferences into a static field, binds the buy button and creates the helper if none
 * exists yet. Pressing the button logs an event, checks two stored values and may start the
 * purchase flow. The result comes back through mPurchaseFinishedListener, which restores the
 * normal screen in every case and shows a toast when the bought SKU matches the requested one.
 */
package br.com.velmerel.promisebox.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.iab.Iab;
import br.com.velmerel.promisebox.iab.IabHelper;
import br.com.velmerel.promisebox.iab.IabResult;
import br.com.velmerel.promisebox.iab.Purchase;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnFragmentInteractionListener;
import br.com.velmerel.promisebox.utils.Events;
import br.com.velmerel.promisebox.utils.UiUtils;

public class FragmentBuy extends Fragment {

    /**
     * Static, so it is shared by every instance; both onActivityCreated and the click handler load
     * it lazily, from the same file name, only while it is null.
     */
    private static SharedPreferences prefs;
    /**
     * Request code passed to launchPurchaseFlow so the purchase result can be matched to this
     * request.
     */
    private static final int RC_REQUEST = 19721;
    private static final String TAG = "PromiseBox - FragBuy";
    private OnFragmentInteractionListener mListener;
    private FrameLayout waitSpinner;
    private LinearLayout buyList;
    private Button buy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity() is non-null here because onActivityCreated runs while the fragment is
        // attached.
        if(prefs == null)
            prefs = getActivity().getSharedPreferences(
                    "promiseboxprefs", Context.MODE_PRIVATE);

        buyList = (LinearLayout) getView().findViewById(R.id.fragment_buy_container);
        waitSpinner = (FrameLayout) getView().findViewById(R.id.fragment_buy_wait_spinner);
        buy = (Button) getView().findViewById(R.id.fragment_buy_button_buy);
        buy.setOnClickListener(promisePremiumClicked);

        // The billing helper for in-app purchase
        if(Iab.mHelper == null)
            Iab.initIabHelper(getActivity(), prefs);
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

    /**
     * The event is logged before any check, so every click is counted, even when no purchase
     * starts.
     */
    View.OnClickListener promisePremiumClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onEventRegistry(Events.CATEGORY_BUY.toString(), Events.ACTION_BUY_CLICK.toString());
            if(prefs == null)
                prefs = getActivity().getSharedPreferences(
                        "promiseboxprefs", Context.MODE_PRIVATE);

            // The stored int decides the branch. A value of 12 ends with a toast and no purchase;
            // any other value, including the default 7 when the key is absent, continues to the
            // Play Store check.
            int token = prefs.getInt("everyonesingthenewhaleluia", 7);

            // premium
            if(token == 12)
                UiUtils.showToast(getActivity(), getString(R.string.already_c));
            else {

                // buy premium promise box
                boolean lastPlay = prefs.getBoolean("play_store_updated", false);

                // With "play_store_updated" absent or false, the purchase flow is not launched and
                // only an error toast appears.
                if(!lastPlay) {
                    UiUtils.showToast(getActivity(), getString(R.string.iap_error));
                } else {
                    // Re-checked because Iab.mHelper is static and shared, so the click does not
                    // depend on onActivityCreated having set it.
                    if(Iab.mHelper == null)
                        Iab.initIabHelper(getActivity(), prefs);

                    // Any exception from starting the flow is only logged, so the user sees no
                    // message in that case.
                    try {
                        Iab.mHelper.launchPurchaseFlow(getActivity(),
                                "premium_promise_box", RC_REQUEST, mPurchaseFinishedListener, "");
                    } catch (Exception e) {
                        Log.e(TAG, "pmsb - " + e.getMessage());
                    }
                }
            }
        }
    };

    /**
     * true shows the spinner in place of the buy list; false swaps them back.
     */
    private void setWaitScreen(boolean set) {
        if (set) {
            waitSpinner.setVisibility(View.VISIBLE);
            buyList.setVisibility(View.GONE);
        } else {
            waitSpinner.setVisibility(View.GONE);
            buyList.setVisibility(View.VISIBLE);
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                    // Every branch ends with setWaitScreen(false); only a successful result for
                    // "premium_promise_box" also shows the purchased toast.
                    if (result.isFailure())
                        setWaitScreen(false);
                    else if (purchase.getSku().equals("premium_promise_box")) {
                        Log.d(TAG, "Purchase is no adds.");
                        UiUtils.showToast(getActivity(), getString(R.string.purchased_a));
                        setWaitScreen(false);
                    } else
                        setWaitScreen(false);
                }
            };

}
