/*
 * Hosts a single fragment container and drives all in-app navigation through it. Drawer
 * selections, callbacks from fragments through OnFragmentInteractionListener and the launching
 * intent each end in a load or init method that swaps the fragment, sets the toolbar title,
 * toggles the copy and share actions, and reports a screen view or event to the analytics tracker.
 * Static flags record which list a detail screen was opened from, and onBackPressed reads them to
 * step back there, then to the promise screen, and only from there lets the activity close.
 * Startup also checks Play services, sets up banner and interstitial ads, and asks for the
 * accounts permission before starting GCMService.
 */
package br.com.velmerel.promisebox.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.dao.DbService;
import br.com.velmerel.promisebox.dao.model.Schedule;
import br.com.velmerel.promisebox.rest.model.Prayer;
import br.com.velmerel.promisebox.service.GCMService;
import br.com.velmerel.promisebox.ui.fragments.FragmentAbout;
import br.com.velmerel.promisebox.ui.fragments.FragmentAnsweredPrayerView;
import br.com.velmerel.promisebox.ui.fragments.FragmentAnsweredPrayers;
import br.com.velmerel.promisebox.ui.fragments.FragmentBuy;
import br.com.velmerel.promisebox.ui.fragments.FragmentComfort;
import br.com.velmerel.promisebox.ui.fragments.FragmentComfortList;
import br.com.velmerel.promisebox.ui.fragments.FragmentFather;
import br.com.velmerel.promisebox.ui.fragments.FragmentFavorite;
import br.com.velmerel.promisebox.ui.fragments.FragmentMyPrayer;
import br.com.velmerel.promisebox.ui.fragments.FragmentPrayerFormEdit;
import br.com.velmerel.promisebox.ui.fragments.FragmentPrayerFormNew;
import br.com.velmerel.promisebox.ui.fragments.FragmentPrayerList;
import br.com.velmerel.promisebox.ui.fragments.FragmentPrayerView;
import br.com.velmerel.promisebox.ui.fragments.FragmentProfile;
import br.com.velmerel.promisebox.ui.fragments.FragmentPromise;
import br.com.velmerel.promisebox.ui.fragments.FragmentSchedule;
import br.com.velmerel.promisebox.ui.fragments.FragmentTerms;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnFragmentInteractionListener;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnPrayerInteractionListener;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnScheduleInteractionListener;
import br.com.velmerel.promisebox.utils.Constants;
import br.com.velmerel.promisebox.utils.Events;
import br.com.velmerel.promisebox.utils.Screens;
import br.com.velmerel.promisebox.utils.UiUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Much of its state is static, so it is shared by every instance and kept across recreation while
 * the process lives, unlike the view and ad fields, which belong to one instance.
 */
public class ActivityMain extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        OnFragmentInteractionListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for the GET_ACCOUNTS request; onRequestPermissionsResult compares against it to
     * tell its own result from others, which it passes to super.
     */
    public static final int REQUEST_GET_EMAIL = 1;

    /**
     * Read by onCreateOptionsMenu to show or hide copy and share; it changes only through
     * showActions() and hideActions(), which also invalidate the menu so it is rebuilt with the
     * new value.
     */
    private static Boolean showActions = false;

    /**
     * This class only ever clears it; when some other code has set it, the next back press returns
     * to the comfort list and then clears it.
     */
    public static boolean isComfortLoaded = false;

    /**
     * Set by loadFavoritePromise after opening a favorite passage; onBackPressed then reloads
     * favorites and clears it.
     */
    public static boolean loadedFromFavorite = false;

    /**
     * Set when a prayer form is opened (new or edit), so back returns to the user's own prayers;
     * onLoadMyPrayer clears it before showing that list.
     */
    public static boolean loadedFromMyPrayer = false;

    /**
     * Set by loadSinglePrayer so that back from a prayer view reloads the prayer list.
     */
    public static boolean loadedFromPrayerList = false;

    /**
     * Set by both answered-prayer detail paths, the row tap and the push, so back returns to the
     * answered list.
     */
    public static boolean loadedFromAnsweredPrayers = false;

    /**
     * Opened once by the first onCreate that finds it null; methods that read it depend on
     * onCreate having run first.
     */
    public static SharedPreferences prefs;

    //Boolean responsible for keeping deleted prayer at some menu flow
    private static boolean shouldKeepDeletedPray = false;

    /**
     * Kept so onCreate can reapply it to a recreated activity, whose fragment the FragmentManager
     * restores without calling any load method.
     */
    private static String lastToolbarTitle;

    /**
     * Drawer item id passed to the last loadFragment call; onBackPressed compares it with the
     * promise item to choose between returning to promises and leaving.
     */
    private static int selectedFragment = R.id.navigation_sub_item_1;

    private FragmentManager fragmentManager;

    /**
     * Null until a schedule fragment attaches; onDeleteScheduleAlarm and onUpdateScheduleAlarm
     * call it without a check, so they need one to have been shown.
     */
    private OnScheduleInteractionListener scheduleListener;

    /**
     * Null until a prayer-list fragment attaches; onDeletePrayer and its snackbar callbacks use it
     * unchecked.
     */
    private OnPrayerInteractionListener prayerListener;

    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout drawerLayout;

    private NavigationView drawer;

    private Toolbar toolbar;

    private GoogleAnalytics analytics;

    private Tracker tracker;

    /**
     * The ad fields stay null when loadAdsense hides the ads or throws, which is why the lifecycle
     * methods and showInterstitial check them for null.
     */
    private AdRequest interstitialAdRequest;

    private InterstitialAd interstitial;

    private AdView adView;
    private LinearLayout adContainer;

    /**
     * Play services availability code from checkGooglePlay; loadAdsense and showInterstitial read
     * it, so checkGooglePlay must run before them.
     */
    private int status;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The tracker is created here, before any screen loads, because the init methods below
        // send a screen view through it; initAnalytics later assigns both fields again.
        analytics = GoogleAnalytics.getInstance(getApplicationContext());
        tracker = analytics.newTracker(R.xml.global_tracker);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        drawer = (NavigationView) findViewById(R.id.menu_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Ties the drawer to the toolbar's navigation icon; syncState makes the icon match whether
        // the drawer is currently open.
        mDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_closed);

        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        drawer.setNavigationItemSelectedListener(this);
        fragmentManager = getFragmentManager();

        if (prefs == null) {
            prefs = getSharedPreferences("promiseboxprefs", MODE_PRIVATE);
        }

        // Only on first creation: on recreation the FragmentManager restores the last fragment,
        // and adding another would stack a second one in the container. The init methods use add
        // rather than replace because the container is empty here.
        if (savedInstanceState == null) {
            // Example: OPEN_ANSWERED_PRAYERS true with PRAYER_ID 5 opens that answered prayer;
            // with PRAYER_ID absent the default 0 opens the answered list; FROM_PUSH true opens
            // the passage named by PASSAGE_ID; with none of these the default promise screen
            // opens.
            if (shouldOpenAnsweredPrayers()) {
                final int prayerId = getPrayerIdFromPush();
                if (prayerId > 0) {
                    loadSingleAnsweredPrayerFromPush(prayerId);
                } else {
                    initAnsweredPrayers();
                }
            } else if (!isFromPush()) {
                initPromise();
            } else {
                initPromiseFromPush(getPushPromiseId());
            }
        }

        if (lastToolbarTitle != null) {
            setToolbarTitle(lastToolbarTitle);
        }

        // Order matters here: checkGooglePlay sets status, and loadAdsense reads it to decide
        // whether to show ads.
        checkGooglePlay();
        loadAdsense();

        initAnalytics();
        // Either shows a rationale dialog, requests the permission, or, once it is stored as
        // granted, goes straight to generateGCMToken.
        requestAccountsPermission();

        // Rebuilds the menu so copy and share follow the showActions value set by the init method
        // or kept from a previous instance.
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts again what onPause and onStop paused.
        if (adView != null)
            adView.resume();
    }

    /**
     * Also runs for the fragments that the FragmentManager restores on recreation, so the schedule
     * and prayer listeners reach the screen shown, not only one loaded from the drawer.
     */
    @Override
    public void onAttachFragment(final Fragment fragment) {
        super.onAttachFragment(fragment);
        // The branches are exclusive, so a fragment implementing both interfaces would be stored
        // only as the schedule listener.
        if (fragment instanceof OnScheduleInteractionListener) {
            scheduleListener = (OnScheduleInteractionListener) fragment;
        } else if (fragment instanceof OnPrayerInteractionListener) {
            prayerListener = (OnPrayerInteractionListener) fragment;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);

        // Both items share the one flag, so copy and share are always visible or hidden together.
        final MenuItem itemCopy = menu.findItem(R.id.toolbar_action_copy);
        itemCopy.setVisible(showActions);

        final MenuItem itemShare = menu.findItem(R.id.toolbar_action_share);
        itemShare.setVisible(showActions);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // Reads the label and text stored under MENU_COPY_LABEL and MENU_COPY_TEXT, falling back
        // to the passage_001 and message_001 string resources when nothing is stored.
        final String label = prefs.getString(Constants.MENU_COPY_LABEL, getString(R.string.passage_001));
        final String text = prefs.getString(Constants.MENU_COPY_TEXT, getString(R.string.message_001));

        // Copy returns true here; share opens the chooser and then returns whatever super gives
        // for the item.
        if (id == R.id.toolbar_action_copy) {
            copyText(label, text);
            return true;
        } else if (id == R.id.toolbar_action_share) {
            shareText(text);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        return loadFragment(menuItem.getItemId());
    }

    private boolean loadFragment(final int fragmentId) {
        // Recorded before the switch, even for rate and opinion, which open another app without
        // changing the fragment; back then returns to promises because the id is not the promise
        // item.
        selectedFragment = fragmentId;

        switch (fragmentId) {
            case R.id.navigation_sub_item_1:
                loadPromise();
                break;
            case R.id.navigation_sub_item_2:
                loadFavorite();
                break;
            case R.id.navigation_sub_item_3:
                loadSchedule();
                break;
            case R.id.navigation_sub_item_4:
                loadComfortList();
                break;
            case R.id.navigation_sub_item_5:
                loadFather();
                break;
            case R.id.navigation_sub_item_6:
                loadProfile();
                break;
            case R.id.navigation_sub_item_7:
                loadMyPrayer();
                break;
            case R.id.navigation_sub_item_8:
                loadPrayerList();
                break;
            case R.id.navigation_sub_item_9:
                loadAnsweredPrayers();
                break;
            case R.id.navigation_sub_item_10:
                loadRate();
                break;
            case R.id.navigation_sub_item_11:
                loadYourOpinion();
                break;
            case R.id.navigation_sub_item_12:
                loadBuy();
                break;
            case R.id.navigation_sub_item_13:
                loadAbout();
                break;
            case R.id.navigation_sub_item_14:
                loadTutorial();
                break;
            case R.id.navigation_sub_item_15:
                loadPrayerTutorial();
                break;
            case R.id.navigation_sub_item_16:
                loadTermsAndConditions();
                break;
        }

        // Returns true for every id, including ones the switch does not match, so the navigation
        // view always marks the tapped item as selected.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only the first flag found true acts on a press. Example: after loadSinglePrayer, one
        // back reloads the prayer list and clears its flag; the next back, with selectedFragment
        // still the prayer-list item, loads promises; a third back leaves.
        if (isComfortLoaded) {
            loadComfortList();
            isComfortLoaded = false;
        } else if (loadedFromFavorite) {
            loadFavorite();
            loadedFromFavorite = false;
        } else if (loadedFromPrayerList) {
            loadPrayerList();
            loadedFromPrayerList = false;
        } else if (loadedFromAnsweredPrayers) {
            loadAnsweredPrayers();
            loadedFromAnsweredPrayers = false;
        } else if (loadedFromMyPrayer) {
            loadMyPrayer();
            loadedFromMyPrayer = false;
        } else if (selectedFragment != R.id.navigation_sub_item_1) {
            // Reset before loading, so the following back press reaches the final branch and
            // leaves.
            selectedFragment = R.id.navigation_sub_item_1;
            loadPromise();
        } else {

            // Runs before super so its counter advances on every exit attempt; when it shows an ad
            // it also calls finish().
            showInterstitial();
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Paused here and resumed in onResume; only onDestroy destroys it. Failures from the ad
        // view are swallowed so the super call always runs.
        try {
            if (adView != null)
                adView.pause();
        } catch (final Exception e) {
        }

        super.onStop();
    }

    @Override
    public void onPause() {
        // Mirrors onStop; pausing twice on the way to stopped is matched by the single resume in
        // onResume.
        try {
            if (adView != null)
                adView.pause();
        } catch (final Exception e) {
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // After destroy the ad view is not resumed again; a new instance builds its own in
        // loadAdsense.
        try {
            if (adView != null)
                adView.destroy();
        } catch (final Exception e) { // to make sure that we handle all kind of problems
        }

        super.onDestroy();
    }

    /**
     * Same screen as loadPromise but added rather than replaced, and with no menu event because
     * the drawer was not used.
     */
    private void initPromise() {
        showActions();

        isComfortLoaded = false;
        final FragmentPromise fragment = new FragmentPromise();
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();

        setToolbarTitle(getString(R.string.menu_group1_item1));
        sendScreenView(Screens.SCREEN_PROMISE.toString());
    }

    /**
     * Entry used when the intent asks for answered prayers without a prayer id; it still sends the
     * menu event, unlike initPromise.
     */
    private void initAnsweredPrayers() {
        hideActions();

        isComfortLoaded = false;
        final FragmentAnsweredPrayers fragment = new FragmentAnsweredPrayers();
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();

        setToolbarTitle(getString(R.string.menu_group2_item4));
        sendScreenView(Screens.SCREEN_ANSWERED_PRAYERS.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_ANSWERED_PRAYERS.toString());
    }

    /**
     * Public, and also reached from onLoadPromise, from onBackPressed and after a denied
     * permission.
     */
    public void loadPromise() {
        showActions();

        isComfortLoaded = false;
        replaceFragment(new FragmentPromise());

        setToolbarTitle(getString(R.string.menu_group1_item1));
        sendScreenView(Screens.SCREEN_PROMISE.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_PROMISE.toString());
    }

    /**
     * Opens the passage named by psgId through FragmentPromise.newInstance; only
     * loadFavoritePromise calls it.
     */
    private void loadPromise(final String psgId) {
        showActions();

        isComfortLoaded = false;
        replaceFragment(FragmentPromise.newInstance(psgId));

        setToolbarTitle(getString(R.string.menu_group1_item1));
        sendScreenView(Screens.SCREEN_PROMISE.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_FAVORITE.toString());
    }

    /**
     * psgId comes from getStringExtra, which gives null when PASSAGE_ID is absent, and it is
     * passed on unchanged.
     */
    private void initPromiseFromPush(final String psgId) {
        showActions();

        isComfortLoaded = false;
        // add, not replace: this runs only from onCreate on first creation, when the container
        // holds nothing.
        final FragmentPromise fragment = FragmentPromise.newInstance(psgId);
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();

        setToolbarTitle(getString(R.string.menu_group1_item1));
        sendScreenView(Screens.SCREEN_PROMISE.toString());
        sendEvent(Events.CATEGORY_NOTIFICATION.toString(), Events.ACTION_NOTIFICATION_VIEW.toString());
    }

    public void loadFavorite() {
        hideActions();

        isComfortLoaded = false;
        replaceFragment(new FragmentFavorite());

        setToolbarTitle(getString(R.string.menu_group1_item2));
        sendScreenView(Screens.SCREEN_FAVORITE.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_FAVORITE.toString());
    }

    /**
     * Same result as onLoadProfile: the profile screen with "fromPrayers" set to true in its
     * arguments.
     */
    public void loadProfileTutorial() {
        final Bundle args = new Bundle();
        args.putBoolean("fromPrayers", true);

        loadProfile(args);
    }

    public void loadSchedule() {
        hideActions();

        isComfortLoaded = false;
        final FragmentSchedule frag = new FragmentSchedule();
        // Kept so deletes and edits can be forwarded to the schedule fragment currently shown;
        // onAttachFragment sets it again for one restored on recreation.
        scheduleListener = frag;
        replaceFragment(frag);

        setToolbarTitle(getString(R.string.menu_group1_item3));
        sendScreenView(Screens.SCREEN_SCHEDULE.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_SCHEDULE.toString());
    }

    private void loadComfortList() {
        hideActions();

        isComfortLoaded = false;
        replaceFragment(new FragmentComfortList());

        setToolbarTitle(getString(R.string.menu_group1_item4));
        sendScreenView(Screens.SCREEN_COMFORT_LIST.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_COMFORT.toString());
    }

    /**
     * Sets no toolbar title and leaves isComfortLoaded unchanged; onLoadComfort sets the title
     * right after this returns.
     */
    private void loadComfort(final Bundle args) {
        // Copy and share are shown so the comfort text can be copied or shared from the toolbar.
        showActions();

        replaceFragment(new FragmentComfort(), args);

        sendScreenView(Screens.SCREEN_COMFORT.toString());
    }

    /**
     * One of the few screens besides promises and comfort that turn the copy and share actions on.
     */
    private void loadFather() {
        showActions();

        isComfortLoaded = false;
        replaceFragment(new FragmentFather());

        setToolbarTitle(getString(R.string.menu_group1_item5));
        sendScreenView(Screens.SCREEN_FATHER.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_FATHER.toString());
    }

    private void loadProfile() {
        hideActions();

        isComfortLoaded = false;
        replaceFragment(new FragmentProfile());

        setToolbarTitle(getString(R.string.menu_group2_item1));
        sendScreenView(Screens.SCREEN_PRAYER_PROFILE.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_PRAYER_PROFILE.toString());
    }

    /**
     * Same as loadProfile() except that args reach the fragment; the callers here pass
     * "fromPrayers" set to true.
     */
    private void loadProfile(final Bundle args) {
        hideActions();

        isComfortLoaded = false;
        replaceFragment(new FragmentProfile(), args);

        setToolbarTitle(getString(R.string.menu_group2_item1));
        sendScreenView(Screens.SCREEN_PRAYER_PROFILE.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_PRAYER_PROFILE.toString());
    }

    private void loadMyPrayer() {
        hideActions();

        isComfortLoaded = false;
        final FragmentMyPrayer frag = new FragmentMyPrayer();
        // Kept so deletes and restores can be forwarded to this list fragment; onAttachFragment
        // sets it again for one restored on recreation.
        prayerListener = frag;
        replaceFragment(frag);

        setToolbarTitle(getString(R.string.menu_group2_item2));
        sendScreenView(Screens.SCREEN_PRAYER_MY.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_PRAYER_MY.toString());
    }

    public void loadPrayerFormNew() {
        hideActions();

        isComfortLoaded = false;
        // Lets back from the new-prayer form return to the user's prayer list rather than to
        // promises.
        loadedFromMyPrayer = true;
        replaceFragment(new FragmentPrayerFormNew());

        setToolbarTitle(getString(R.string.title_activity_new_prayer));
        sendScreenView(Screens.SCREEN_PRAYER_FORM_NEW.toString());
        sendEvent(Events.CATEGORY_PRAYER_MY.toString(), Events.ACTION_PRAYER_NEW.toString());
    }

    private void loadPrayerFormEdit(final Prayer prayer) {
        hideActions();

        isComfortLoaded = false;
        loadedFromMyPrayer = true;
        final Bundle args = new Bundle();

        // Copies the prayer's id, title, description, answered state and testimony into the
        // arguments under these keys; the id stays an int here, unlike the string ids of the view
        // screens.
        args.putInt("id", prayer.getId());
        args.putString("title", prayer.getTitle());
        args.putString("description", prayer.getDescription());
        args.putBoolean("answered", prayer.isAnswered());
        args.putString("testimony", prayer.getTestimony());

        replaceFragment(new FragmentPrayerFormEdit(), args);

        setToolbarTitle(getString(R.string.title_activity_edit_prayer));
        sendScreenView(Screens.SCREEN_PRAYER_FORM_EDIT.toString());
        sendEvent(Events.CATEGORY_PRAYER_MY.toString(), Events.ACTION_PRAYER_EDIT.toString());
    }

    public void loadPrayerList() {
        hideActions();

        isComfortLoaded = false;
        replaceFragment(new FragmentPrayerList());

        setToolbarTitle(getString(R.string.menu_group2_item3));
        sendScreenView(Screens.SCREEN_PRAYER_LIST.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_PRAYER_LIST.toString());
    }

    /**
     * Does not set loadedFromPrayerList itself; loadSinglePrayer sets it after this call.
     */
    private void loadPrayerView(final Bundle args) {
        hideActions();

        isComfortLoaded = false;
        replaceFragment(new FragmentPrayerView(), args);

        setToolbarTitle(getString(R.string.title_activity_view_prayer));
        sendScreenView(Screens.SCREEN_PRAYER_LIST_VIEW.toString());
    }

    private void loadAnsweredPrayers() {
        hideActions();

        isComfortLoaded = false;

        replaceFragment(new FragmentAnsweredPrayers());

        setToolbarTitle(getString(R.string.menu_group2_item4));
        sendScreenView(Screens.SCREEN_ANSWERED_PRAYERS.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_ANSWERED_PRAYERS.toString());
    }

    /**
     * Shared by the row-tap and push paths, which both build the same set of string keys before
     * calling it.
     */
    private void loadAnsweredPrayerView(final Bundle args) {
        hideActions();

        isComfortLoaded = false;
        replaceFragment(new FragmentAnsweredPrayerView(), args);

        setToolbarTitle(getString(R.string.title_activity_view_prayer));
        sendScreenView(Screens.SCREEN_PRAYER_LIST_VIEW.toString());
    }

    private void loadBuy() {
        hideActions();

        isComfortLoaded = false;
        replaceFragment(new FragmentBuy());

        setToolbarTitle(getString(R.string.menu_group3_item3));
        sendScreenView(Screens.SCREEN_BUY.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_BUY.toString());
    }

    /**
     * Replaces no fragment, so the current screen stays in place with its actions hidden and the
     * drawer is not closed by replaceFragment.
     */
    private void loadRate() {
        hideActions();

        isComfortLoaded = false;

        final Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("market://details?id=br.com.velmerel.promisebox"));

        sendScreenView(Screens.SCREEN_RATE.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_RATE.toString());
        sendEvent(Events.CATEGORY_RATE.toString(), Events.ACTION_RATE_CLICK.toString());

        startActivity(rateIntent);
    }

    /**
     * Like loadRate, opens a view intent in another app and leaves the current fragment in place.
     */
    private void loadYourOpinion() {
        hideActions();

        isComfortLoaded = false;

        final Intent formIntent = new Intent(Intent.ACTION_VIEW);
        formIntent.setData(Uri.parse("https://docs.google.com/forms/d/YOUR_FORM_ID/viewform"));

        sendScreenView(Screens.SCREEN_YOUR_OPINION.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_YOUR_OPINION.toString());
        sendEvent(Events.CATEGORY_YOUR_OPINION.toString(), Events.ACTION_YOUR_OPINION_CLICK.toString());

        startActivity(formIntent);
    }

    private void loadAbout() {
        hideActions();

        isComfortLoaded = false;
        replaceFragment(new FragmentAbout());

        setToolbarTitle(getString(R.string.menu_group3_item4));
        sendScreenView(Screens.SCREEN_ABOUT.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_ABOUT.toString());
    }

    /**
     * commit() writes synchronously, so SHOW_TUTORIAL is already stored when the new
     * FragmentPromise starts.
     */
    private void loadTutorial() {
        showActions();

        isComfortLoaded = false;
        prefs.edit().putBoolean(Constants.SHOW_TUTORIAL, true).commit();
        replaceFragment(new FragmentPromise());

        setToolbarTitle(getString(R.string.menu_group1_item1));
        sendScreenView(Screens.SCREEN_TUTORIAL.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_TUTORIAL.toString());
    }

    /**
     * Same flow as loadTutorial but sets SHOW_PRAYER_TUTORIAL and still shows the promise screen
     * and title.
     */
    private void loadPrayerTutorial() {
        showActions();

        isComfortLoaded = false;
        prefs.edit().putBoolean(Constants.SHOW_PRAYER_TUTORIAL, true).commit();
        replaceFragment(new FragmentPromise());

        setToolbarTitle(getString(R.string.menu_group1_item1));
        sendScreenView(Screens.SCREEN_TUTORIAL.toString());
        sendEvent(Events.CATEGORY_MENU.toString(), Events.ACTION_MENU_TUTORIAL.toString());
    }

    /**
     * The only screen change here that sends neither a screen view nor an event.
     */
    private void loadTermsAndConditions() {
        hideActions();

        isComfortLoaded = false;
        replaceFragment(new FragmentTerms());

        setToolbarTitle(getString(R.string.terms_title));
    }

    /**
     * Arguments are set before the transaction, since a fragment's arguments cannot be set once it
     * has been added.
     */
    private void replaceFragment(final Fragment fragment, final Bundle args) {
        fragment.setArguments(args);
        replaceFragment(fragment);
    }

    /**
     * replace drops whatever the container holds, and nothing is added to a back stack, so system
     * back never pops fragments; onBackPressed handles all backward navigation.
     */
    private void replaceFragment(final Fragment fragment) {
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();

        // Every fragment swap closes the drawer, including swaps started from fragment callbacks
        // with the drawer already closed.
        closeDrawer();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);

        // The NavigationView's first child is its menu list, a RecyclerView. Scrolling to
        // position 0 brings it back to the top.
        final RecyclerView lv = (RecyclerView) drawer.getChildAt(0);
        lv.scrollToPosition(0);
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * The title is remembered only when an action bar exists, so lastToolbarTitle always matches a
     * title that was actually shown.
     */
    private void setToolbarTitle(final String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            lastToolbarTitle = title;
        }
    }

    /**
     * Shows the library's resolution dialog with request code 0 when the services are missing,
     * outdated or disabled.
     */
    private void checkGooglePlay() {
        status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (status != ConnectionResult.SUCCESS) {
            final Dialog gDialog = GooglePlayServicesUtil.getErrorDialog(status, this, 0);
            // No dialog is given for a status that the user cannot resolve.
            if (gDialog != null)
                gDialog.show();
        }
    }

    private void loadAdsense() {
        try {
            adContainer = (LinearLayout) findViewById(R.id.ad_container);
            // Ads stay hidden when the int under that preference key is 12, or when Play services
            // are unavailable; an absent key reads as 7, which shows ads.
            if (prefs.getInt("everyonesingthenewhaleluia", 7) == 12 || status != ConnectionResult.SUCCESS) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);

                adView = (AdView) findViewById(R.id.ad_view);

                final AdRequest adRequest = new AdRequest.Builder().build();

                adView.loadAd(adRequest);

                // The interstitial gets its own request and is loaded now so it may be ready by
                // the time the user exits.
                interstitialAdRequest = new AdRequest.Builder().build();

                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                interstitial.loadAd(interstitialAdRequest);
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Once a value is stored under API_ACCESS_KEY, later calls start nothing.
     */
    private void generateGCMToken() {
        final String apiAccess = prefs.getString(Constants.API_ACCESS_KEY, null);

        if (apiAccess == null) {
            //gcm token setup
            final Intent intent = new Intent(this, GCMService.class);
            startService(intent);
        }
    }

    private void requestAccountsPermission() {
        // EMAIL_PERMISSION becomes true only after a grant in onRequestPermissionsResult, so until
        // then every onCreate asks again; the rationale dialog comes first when the system reports
        // that one should be shown.
        if (!prefs.getBoolean(Constants.EMAIL_PERMISSION, false)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.GET_ACCOUNTS)) {
                explainRequestPermission(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission();
                    }
                });
            } else {
                requestPermission();
            }
        } else {
            generateGCMToken();
        }
    }

    /**
     * OK runs okListener; Cancel only dismisses, so no request is made and no result callback
     * arrives.
     */
    private void explainRequestPermission(final DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.email_permission)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS},
                REQUEST_GET_EMAIL);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final @NonNull String[] permissions,
                                           final @NonNull int[] grantResults) {
        if (requestCode == REQUEST_GET_EMAIL) {
            // A single granted entry is required; an empty result array, which the system returns
            // for an interrupted request, counts as a denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prefs.edit().putBoolean(Constants.EMAIL_PERMISSION, true).commit();
                generateGCMToken();
            } else {
                final int deniedCount = prefs.getInt(Constants.EMAIL_PERMISSION_DENIED_COUNT, 0);
                // Counts denials, for example a stored 2 becomes 3; nothing in this class reads
                // the count back.
                prefs.edit().putInt(Constants.EMAIL_PERMISSION_DENIED_COUNT, deniedCount + 1).commit();
                final Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
                // Loads promises only when another screen is shown, so an existing promise
                // fragment is not recreated; selectedFragment is left unchanged.
                if (!(f instanceof FragmentPromise)) {
                    loadPromise();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initAnalytics() {
        analytics = GoogleAnalytics.getInstance(getApplicationContext());
        tracker = analytics.newTracker(R.xml.global_tracker);
        // Advertising id collection is turned on for the tracker assigned here, which then handles
        // all later hits.
        tracker.enableAdvertisingIdCollection(true);
    }

    /**
     * Counter under Constants.ADD, default 1. Example: exits with 1 and 2 store 2 and 3; an exit
     * with 3 resets to 1 and tries to show the ad, so at most every third exit shows one. While
     * interstitial is null the counter only grows.
     */
    private void showInterstitial() {
        final int appOpen = prefs.getInt(Constants.ADD, 1);

        if (interstitial == null || appOpen < 3) {
            prefs.edit().putInt(Constants.ADD, appOpen + 1).apply();
        } else {
            prefs.edit().putInt(Constants.ADD, 1).apply();
            // Repeats the hide rule of loadAdsense, so no ad is shown where the banner is hidden.
            if (prefs.getInt("everyonesingthenewhaleluia", 7) == 12
                    || status != ConnectionResult.SUCCESS) {
                return;
            }
            // Shown only if loading has finished; otherwise this exit passes with no ad and the
            // counter is already reset to 1.
            if (interstitial.isLoaded()) {
                interstitial.show();
                finish();
            }
        }
    }

    /**
     * Reads the passage id from the row's favorite_list_item_passage_id TextView and opens that
     * passage; the flag makes back return to favorites.
     */
    public void loadFavoritePromise(final View v) {
        final TextView t = (TextView) v.findViewById(R.id.favorite_list_item_passage_id);
        loadPromise(t.getText().toString());
        loadedFromFavorite = true;
        sendEvent(Events.CATEGORY_FAVORITE.toString(), Events.ACTION_FAVORITE_READ.toString());
    }

    /**
     * Rebuilds the prayer from the row's TextViews rather than from stored data; "flag" is true
     * only when the text is exactly "1", so "0" or an empty text gives false.
     */
    public void loadSinglePrayer(final View v) {
        final TextView name = (TextView) v.findViewById(R.id.all_prayers_list_item_name);
        final TextView title = (TextView) v.findViewById(R.id.all_prayers_list_item_title);
        final TextView createdAt = (TextView) v.findViewById(R.id.all_prayers_list_item_created_at);
        final TextView description = (TextView) v.findViewById(R.id.all_prayers_list_item_description);
        final TextView id = (TextView) v.findViewById(R.id.all_prayers_list_item_prayer_id);
        final TextView flag = (TextView) v.findViewById(R.id.all_prayers_list_item_user_pray_flag);

        final Bundle args = new Bundle();
        args.putString("name", name.getText().toString());
        args.putString("title", title.getText().toString());
        args.putString("created_at", createdAt.getText().toString());
        args.putString("description", description.getText().toString());
        args.putString("id", id.getText().toString());
        args.putBoolean("flag", flag.getText().toString().equals("1"));

        loadPrayerView(args);
        loadedFromPrayerList = true;
        sendEvent(Events.CATEGORY_PRAYER_LIST.toString(), Events.ACTION_PRAYER_VIEW.toString());
    }

    /**
     * Same row-reading approach as loadSinglePrayer, adding testimony and answered_at, with
     * answered_prayers_list_item ids.
     */
    public void loadSingleAnsweredPrayer(final View v) {
        final TextView name = (TextView) v.findViewById(R.id.answered_prayers_list_item_name);
        final TextView title = (TextView) v.findViewById(R.id.answered_prayers_list_item_title);
        final TextView description = (TextView) v.findViewById(R.id.answered_prayers_list_item_description);
        final TextView testimony = (TextView) v.findViewById(R.id.answered_prayers_list_item_testimony);
        final TextView answeredAt = (TextView) v.findViewById(R.id.answered_prayers_list_item_answered_at);
        final TextView id = (TextView) v.findViewById(R.id.answered_prayers_list_item_prayer_id);
        final TextView flag = (TextView) v.findViewById(R.id.answered_prayers_list_item_user_pray_flag);

        final Bundle args = new Bundle();
        args.putString("name", name.getText().toString());
        args.putString("title", title.getText().toString());
        args.putString("description", description.getText().toString());
        args.putString("testimony", testimony.getText().toString());
        args.putString("answered_at", answeredAt.getText().toString());
        args.putString("id", id.getText().toString());
        args.putBoolean("flag", flag.getText().toString().equals("1"));

        loadAnsweredPrayerView(args);
        loadedFromAnsweredPrayers = true;
        sendEvent(Events.CATEGORY_ANSWERED_PRAYER_LIST.toString(), Events.ACTION_ANSWERED_PRAYER_VIEW.toString());
    }

    /**
     * Reads the prayer from DbService instead of a row; the id is turned into a string and "flag"
     * fixed to true so the bundle has the same shape as the row-tap path.
     */
    public void loadSingleAnsweredPrayerFromPush(final int prayerId) {
        final Prayer prayer = DbService.readPrayer(prayerId);

        final Bundle args = new Bundle();
        args.putString("name", prayer.getName());
        args.putString("title", prayer.getTitle());
        args.putString("description", prayer.getDescription());
        args.putString("testimony", prayer.getTestimony());
        args.putString("answered_at", prayer.getAnsweredAt());
        args.putString("id", Integer.toString(prayer.getId()));
        args.putBoolean("flag", true);

        loadAnsweredPrayerView(args);
        loadedFromAnsweredPrayers = true;
        sendEvent(Events.CATEGORY_ANSWERED_PRAYER_LIST.toString(), Events.ACTION_ANSWERED_PRAYER_VIEW.toString());
    }

    /**
     * loadComfort sets no title, so the toolbar text comes from the caller's toolbarText, applied
     * after the fragment swap.
     */
    @Override
    public void onLoadComfort(final String text, final String title, final String toolbarText) {
        final Bundle args = new Bundle();
        args.putString("text", text);
        args.putString("title", title);

        loadComfort(args);

        setToolbarTitle(toolbarText);
    }

    @Override
    public void onLoadProfile() {
        final Bundle args = new Bundle();
        args.putBoolean("fromPrayers", true);
        loadProfile(args);
    }

    @Override
    public void onLoadPrayerForm() {
        loadPrayerFormNew();
    }

    /**
     * Cleared first, so back from the prayer list does not reload that same list.
     */
    @Override
    public void onLoadMyPrayer() {
        loadedFromMyPrayer = false;
        loadMyPrayer();
    }

    @Override
    public void onLoadPromise() {
        loadPromise();
    }

    /**
     * The schedule is removed at once; undo within the snackbar's time calls restore with the same
     * object on whichever listener is current when it is tapped.
     */
    @Override
    public void onDeleteScheduleAlarm(final Schedule schedule) {
        // scheduleListener is the FragmentSchedule last attached, from loadSchedule or restored.
        scheduleListener.onScheduleInteractionRemove(schedule);

        final Snackbar snack = Snackbar.make(findViewById(android.R.id.content),
                R.string.snackbar_schedule_removed,
                Snackbar.LENGTH_LONG);
        snack.setActionTextColor(Color.RED);
        snack.setAction(R.string.snackbar_schedule_removed_undo,
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        scheduleListener.onScheduleInteractionRestore(schedule);
                    }
                });

        snack.show();
    }

    @Override
    public void onUpdateScheduleAlarm(final Schedule schedule) {
        scheduleListener.onScheduleInteractionEdit(schedule);
    }

    /**
     * The prayer leaves the list at once, but the server delete waits until the snackbar view
     * detaches, as it does on timeout or dismissal. Undo sets shouldKeepDeletedPray, so that
     * detach skips the server delete and resets the flag for the next deletion.
     */
    @Override
    public void onDeletePrayer(final Prayer prayer) {
        // prayerListener is the FragmentMyPrayer last attached, from loadMyPrayer or restored.
        prayerListener.onPrayerInteractionRemove(prayer);

        final Snackbar snack = Snackbar.make(findViewById(android.R.id.content),
                R.string.snackbar_prayer_removed,
                Snackbar.LENGTH_LONG);
        snack.setActionTextColor(Color.RED);
        snack.setAction(R.string.snackbar_prayer_removed_undo,
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        shouldKeepDeletedPray = true;
                        prayerListener.onPrayerInteractionRestore(prayer);
                    }
                });
        snack.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(final View view) {
            }

            @Override
            public void onViewDetachedFromWindow(final View view) {
                if (!shouldKeepDeletedPray) {
                    prayerListener.onPrayerInteractionDeleteFromServer(prayer);
                } else {
                    shouldKeepDeletedPray = false;
                }
            }
        });

        snack.show();
    }

    @Override
    public void onUpdatePrayer(final Prayer prayer) {
        loadPrayerFormEdit(prayer);
    }

    @Override
    public void onEventRegistry(final String category, final String action) {
        sendEvent(category, action);
    }

    @Override
    public void onEventRegistry(final String category, final String action, final String label) {
        sendEvent(category, action, label);
    }

    @Override
    public void onCopyText(final String label, final String text) {
        copyText(label, text);
    }

    /**
     * The screen name stays set on the tracker, so later event hits are sent with it too.
     */
    private void sendScreenView(final String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    private void sendEvent(final String category, final String action) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    private void sendEvent(final String category, final String action, final String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * The toast appears before the clip is set; label is the clip's description and text is what
     * gets pasted.
     */
    private void copyText(final String label, final String text) {
        final Context context = getApplicationContext();

        UiUtils.showToast(context, R.string.text_clipboard);
        final ClipboardManager clipboard =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        final ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Example: text "Be still" is shared as "Be still - " followed by the sent_by string.
     */
    private void shareText(final String text) {
        final String share = text + " - " + getString(R.string.sent_by);
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, share);
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
    }

    /**
     * These helpers read the launching intent; each falls back to false, 0 or null when its extra
     * is absent.
     */
    private boolean shouldOpenAnsweredPrayers() {
        return getIntent().getBooleanExtra(Constants.OPEN_ANSWERED_PRAYERS, false);
    }

    private int getPrayerIdFromPush() {
        return getIntent().getIntExtra(Constants.PRAYER_ID, 0);
    }

    private boolean isFromPush() {
        return getIntent().getBooleanExtra(Constants.FROM_PUSH, false);
    }

    private String getPushPromiseId() {
        return getIntent().getStringExtra(Constants.PASSAGE_ID);
    }

    /**
     * Invalidating forces onCreateOptionsMenu to run again and read the new flag.
     */
    private void hideActions() {
        showActions = false;
        invalidateOptionsMenu();
    }

    private void showActions() {
        showActions = true;
        invalidateOptionsMenu();
    }

}
