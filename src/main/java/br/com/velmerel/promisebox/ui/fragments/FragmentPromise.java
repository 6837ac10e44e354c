/*
 * Shows one promise, a message with its passage, on a colored card, and lets the user draw
 * another, toggle it as a favorite, copy it or share it as a link. The promise comes from fragment
 * arguments, the saved state or a random read from DbService, and each path fills the text views,
 * picks a card color and sets the favorite icon. menuCopy writes the current text to shared
 * preferences for the host's copy menu. The host activity must implement
 * OnFragmentInteractionListener, which receives analytics events and copy requests, and the
 * tutorial classes drive the fragment through the OnTutorialPromiseListener callbacks.
 */
package br.com.velmerel.promisebox.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.dao.DbService;
import br.com.velmerel.promisebox.dao.model.Promise;
import br.com.velmerel.promisebox.ui.ActivityMain;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnFragmentInteractionListener;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnTutorialPromiseListener;
import br.com.velmerel.promisebox.utils.Constants;
import br.com.velmerel.promisebox.utils.Events;
import br.com.velmerel.promisebox.utils.PrayerTutorial;
import br.com.velmerel.promisebox.utils.Tutorial;
import br.com.velmerel.promisebox.utils.UiUtils;
import br.com.velmerel.promisebox.widget.FloatingActionButton;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Random;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link FragmentPromise#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentPromise extends Fragment implements OnTutorialPromiseListener {
    /**
     * Used only to pick a card color.
     */
    private final Random rand = new Random();
    private OnFragmentInteractionListener mListener;
    private TextView message;
    private TextView passage;
    private FloatingActionButton read;
    private FloatingActionButton favorite;
    private ImageView favoriteIcon;
    private FloatingActionButton facebook;
    private RelativeLayout promiseCard;
    private ShareDialog shareDialog;

    /**
     * messageId and passageId are set from the promise whenever it is shown or restored; passageId
     * feeds buildUrl and favoriteClick.
     */
    private String messageId;
    private String passageId;

    private Promise promise;

    /**
     * Ten backgrounds, so changeCardBackground draws an index from 0 to 9.
     */
    private final int[] cardColors = new int[]{
            R.color.card01,
            R.color.card02,
            R.color.card03,
            R.color.card04,
            R.color.card05,
            R.color.card06,
            R.color.card07,
            R.color.card08,
            R.color.card09,
            R.color.card10
    };

    View.OnClickListener onClickRead = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            readPromise();
        }
    };

    View.OnClickListener onClickFacebook = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onEventRegistry(Events.CATEGORY_PROMISE.toString(), Events.ACTION_FACE_SHARE.toString());
            facebookShare();
        }
    };

    View.OnClickListener onClickFavorite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // handleFavorite toggles the entry and returns true when it was added, so the toast,
            // the event and the icon all follow that one result.
            boolean favoriteAdded = DbService.handleFavorite(promise.getMessageId(), promise.getPassageId());
            if(favoriteAdded) {
                UiUtils.showToast(getActivity(), getString(R.string.favorite_add));
                mListener.onEventRegistry(Events.CATEGORY_PROMISE.toString(), Events.ACTION_PROMISE_FAVORITE.toString());
            } else {
                UiUtils.showToast(getActivity(), getString(R.string.favorite_remove));
                mListener.onEventRegistry(Events.CATEGORY_PROMISE.toString(), Events.ACTION_PROMISE_UNFAVORITE.toString());
            }
            toggleFavoriteIcon(favoriteAdded);
        }
    };

    View.OnLongClickListener onLongClickCopy = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            copyText();
            // Returning false leaves the long click unconsumed, so other long-click handling can
            // still run after the copy.
            return false;
        }
    };

    public FragmentPromise() {
        // Required empty public constructor
    }

    @SuppressWarnings("unused")
    public static FragmentPromise newInstance(String passageId) {
        FragmentPromise fragment = new FragmentPromise();
        Bundle args = new Bundle();

        args.putString(Promise.PASSAGE_ID, passageId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promise, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views must be looked up here, before the listeners are set and a promise is shown, since
        // every loading path writes into them.
        shareDialog = new ShareDialog(getActivity());
        message = (TextView) getView().findViewById(R.id.fragment_promise_message);
        passage = (TextView) getView().findViewById(R.id.fragment_promise_passage);
        promiseCard = (RelativeLayout) getView().findViewById(R.id.fragment_promise_card);
        read = (FloatingActionButton) getView().findViewById(R.id.fragment_promise_read);
        facebook = (FloatingActionButton) getView().findViewById(R.id.fragment_promise_facebook_share);
        favorite = (FloatingActionButton) getView().findViewById(R.id.fragment_promise_add_favorite);
        favoriteIcon = (ImageView) getView().findViewById(R.id.fragment_promise_add_favorite_icon);

        read.setOnClickListener(onClickRead);
        facebook.setOnClickListener(onClickFacebook);
        favorite.setOnClickListener(onClickFavorite);
        message.setOnLongClickListener(onLongClickCopy);

        // Arguments are checked first, so a fragment built with newInstance reloads its passage
        // from the database even when saved state exists; saved state is used only when there are
        // no arguments.
        if(getArguments() != null) {
            String psgId = getArguments().getString(Promise.PASSAGE_ID, null);

            if(psgId != null) {
                loadPromise(psgId);
            }
        } else if(savedInstanceState == null) {
            readPromise();
        } else {
            restorePromise(savedInstanceState);
        }

        // populatePromise already calls menuCopy, but restorePromise does not, so this call keeps
        // the copy menu current on the restore path too.
        menuCopy();

        checkIfMainTutorialShouldBeShowed();
    }

    @Deprecated
    private void checkIfMainTutorialShouldBeShowed() {
        // The flag defaults to true and is written false before the tutorial starts, so the main
        // tutorial runs on the first launch only and the prayer tutorial is checked on later
        // launches.
        boolean shouldShowMainTutorial = UiUtils.getPrefs(getActivity()).getBoolean(Constants.SHOW_TUTORIAL, true);
        if(shouldShowMainTutorial) {
            UiUtils.getPrefsEditor(getActivity()).putBoolean(Constants.SHOW_TUTORIAL, false).commit();
            startTutorial();
        } else {
            checkIfPrayerTutorialShouldBeShowed();
        }
    }


    public void checkIfPrayerTutorialShouldBeShowed() {
        // Same one-shot pattern as the main tutorial; commit writes synchronously, so the flag is
        // stored before the tutorial begins.
        boolean shouldShowPrayerTutorial = UiUtils.getPrefs(getActivity()).getBoolean(Constants.SHOW_PRAYER_TUTORIAL, true);
        if(shouldShowPrayerTutorial) {
            UiUtils.getPrefsEditor(getActivity()).putBoolean(Constants.SHOW_PRAYER_TUTORIAL, false).commit();
            startPrayerTutorial();
        }
    }

    private void startTutorial() {
        // Passes this fragment as the tutorial's listener so the tutorial can press buttons
        // through favoriteClick and promiseClick.
        Tutorial.start((ActivityMain) getActivity(), this);
    }

    private void startPrayerTutorial() {
        PrayerTutorial.start((ActivityMain) getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails at attach time with a message naming the
            // activity, not later at the first event.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the delayed runnables in promiseClick can tell the fragment is gone.
        mListener = null;
    }

    private void toggleFavoriteIcon(boolean favoriteAdded) {
        if(favoriteAdded) {
            favoriteIcon.setImageResource(R.drawable.ic_favorite_white_24dp);
        } else {
            favoriteIcon.setImageResource(R.drawable.ic_favorite_border_white_24dp);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores all four promise fields under the same keys restorePromise reads back, so a
        // recreated fragment shows the same promise without a database lookup; promise must be set
        // by this point.
        outState.putString(Promise.MESSAGE, promise.getMessage());
        outState.putString(Promise.PASSAGE, promise.getPassage());
        outState.putString(Promise.MESSAGE_ID, promise.getMessageId());
        outState.putString(Promise.PASSAGE_ID, promise.getPassageId());
    }

    private void readPromise() {
        // Each call draws a new promise, gives the card a new random color and logs a read event.
        promise = DbService.readPromise();
        // Retries until DbService returns a promise; the retry shows and logs it once.
        if(promise == null) {
            readPromise();
            return;
        }
        populatePromise();
        changeCardBackground();
        toggleFavoriteIcon(DbService.isFavorite(promise.getPassageId()));

        mListener.onEventRegistry(Events.CATEGORY_PROMISE.toString(), Events.ACTION_PROMISE_READ.toString());
        System.out.println("suchDebug: actual id: "+passageId) ;
    }

    private void loadPromise(String psgId) {
        // Looks the passage up by id; when nothing is found, readPromise shows a random promise
        // instead.
        promise = DbService.findPromiseByPassage(psgId);
        if(promise == null) {
            readPromise();
        }

        populatePromise();
        changeCardBackground();
        toggleFavoriteIcon(DbService.isFavorite(promise.getPassageId()));
    }

    /**
     * Keeps the id fields and the stored copy-menu text in step with what is on screen.
     */
    private void populatePromise() {
        message.setText(promise.getMessage());
        passage.setText(promise.getPassage());
        messageId = promise.getMessageId();
        passageId = promise.getPassageId();
        menuCopy();
    }

    private void restorePromise(Bundle savedInstanceState) {
        // Rebuilds the promise from the saved strings; the favorite state is read again from the
        // database, since it may have changed while the fragment was away.
        promise = new Promise(savedInstanceState.getString(Promise.MESSAGE), savedInstanceState.getString(Promise.PASSAGE), savedInstanceState.getString(Promise.MESSAGE_ID), savedInstanceState.getString(Promise.PASSAGE_ID));
        messageId = promise.getMessageId();
        passageId = promise.getPassageId();
        message.setText(promise.getMessage());
        passage.setText(promise.getPassage());
        changeCardBackground();
        toggleFavoriteIcon(DbService.isFavorite(promise.getPassageId()));
    }

    private void changeCardBackground() {
        promiseCard.setBackgroundResource(cardColors[rand.nextInt(cardColors.length)]);
    }

    private void copyText() {
        // For message "A" and passage "B" this gives "A B - " followed by the sent_by string; the
        // passage text also serves as the clipboard label.
        String textToClipboard = message.getText().toString() + " " + passage.getText().toString() + " - " + this.getText(R.string.sent_by);
        mListener.onCopyText(passage.getText().toString(), textToClipboard);
    }

    private void menuCopy() {
        // Unlike copyText, the menu copy leaves out the sent_by suffix.
        String textToClipboard = message.getText().toString() + " " + passage.getText().toString();
        SharedPreferences prefs = getActivity().getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(Constants.MENU_COPY_LABEL, passage.getText().toString()).apply();
        prefs.edit().putString(Constants.MENU_COPY_TEXT, textToClipboard).apply();
    }

    private void facebookShare() {
        String url = buildUrl();

        // When the share dialog cannot show link content, the user gets an error toast and nothing
        // is shared.
        if(ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();

            shareDialog.show(content);
        } else {
            UiUtils.showToast(getActivity(), getString(R.string.facebook_share_error));
        }
    }

    private String buildUrl() {
        String language = UiUtils.language();
        // Strips the prefix so only the id goes in the link; a passageId of "passage_12" puts i=12
        // in the query, next to the language code from UiUtils.
        String psgId = passageId.replace("passage_", "");

        String url = "http://share.example?l="+language+"&i="+psgId;

        System.out.println("suchDebug: generated URL: "+url);
        return url;
    }

    @Override
    public void favoriteClick() {
        // Reads new promises until the one shown is not a favorite; each read click updates
        // passageId through populatePromise, which ends the loop. The favorite click then always
        // adds, never removes.
        while(DbService.isFavorite(passageId)) {
            read.performClick();
        }
        favorite.performClick();
    }

    @Override
    public void promiseClick() {
        // The Handler posts to the looper of the calling thread, and the three reads run 500, 1500
        // and 2500 ms after the call, so the user sees the card change three times.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped once the fragment has left (onDetach clears mListener).
                if(mListener != null) {
                    read.performClick();
                }
            }
        }, 500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mListener != null) {
                    read.performClick();
                }
            }
        }, 1500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mListener != null) {
                    read.performClick();
                }
            }
        }, 2500);
    }

    @Override
    public void checkPrayerTutorial() {
        // Lets the tutorial ask for the prayer tutorial check; its preference flag still makes it
        // run only once.
        checkIfPrayerTutorialShouldBeShowed();
    }
}
