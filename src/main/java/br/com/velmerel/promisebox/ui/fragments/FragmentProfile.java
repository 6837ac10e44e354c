/*
 * Edits the user's name and email and sends them to the server, whose reply supplies the access
 * key and user id kept in shared preferences. On opening it reads a stored email-permission flag
 * and a denial count, then shows a denied dialog whose OK calls the listener's onLoadPromise,
 * loads the current profile into the form, or leaves the form empty. Saving validates both fields,
 * stores them locally, then sends the update; when opened with fromPrayers, success calls
 * onLoadMyPrayer instead of staying on the form. Further helpers ask for GET_ACCOUNTS with an
 * optional rationale and fill the email from the first account name that is an email address.
 */
package br.com.velmerel.promisebox.ui.fragments;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.rest.model.User;
import br.com.velmerel.promisebox.rest.service.UserService;
import br.com.velmerel.promisebox.service.GCMService;
import br.com.velmerel.promisebox.ui.ActivityMain;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnFragmentInteractionListener;
import br.com.velmerel.promisebox.utils.Constants;
import br.com.velmerel.promisebox.utils.UiUtils;
import br.com.velmerel.promisebox.widget.FloatingActionButton;

import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentProfile extends GenericFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    private EditText name, email;

    private OnFragmentInteractionListener mListener;

    /**
     * Set from the "fromPrayers" argument; decides where a successful save leads.
     */
    private boolean fromPrayers = false;

    /**
     * Assigned in onActivityCreated; requestAccountsPermission reads it, so it must not run before
     * that.
     */
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getArguments() != null) {
            fromPrayers = getArguments().getBoolean("fromPrayers");
        }
        name = (EditText) getView().findViewById(R.id.fragment_profile_name);
        email = (EditText) getView().findViewById(R.id.fragment_profile_email);
        save = (FloatingActionButton) getView().findViewById(R.id.fragment_profile_save);
        save.setOnClickListener(onClickSave);
        progressBar = (ProgressBar) getView().findViewById(R.id.fragment_profile_progress_horizontal);
        wait = (TextView) getView().findViewById(R.id.fragment_profile_progress_text);
        prefs = getActivity().getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE);

        // Worked cases: no access with 2 denials shows the denied dialog; access with any count
        // loads the profile; no access with 0 or 1 denial does nothing, leaving an empty form. The
        // second test holds only when hasEmailAccess is true, since the no-access, two-denial case
        // is taken first.
        int deniedCount = prefs.getInt(Constants.EMAIL_PERMISSION_DENIED_COUNT, 0);
        boolean hasEmailAccess = prefs.getBoolean(Constants.EMAIL_PERMISSION, false);
        if(!hasEmailAccess && deniedCount >= 2){
            showDeniedMessage();
        } else if(hasEmailAccess || deniedCount >= 2){
            // Switches to the waiting state only when the request is sent. Both callbackGetUser
            // paths toggle back, except a non-200 success, which leaves the form waiting.
            if (hasAccessKey()) {
                toggleViews();
                UserService.getUser(accessKey, callbackGetUser);
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String n = name.getText().toString();
            String e = email.getText().toString();

            // && stops at the first failing check, so at most one validation toast appears per
            // click, the name checked first.
            if (validateName(n) && validateEmail(e)) {
                // Without an access key the click does nothing and shows no message.
                if (hasAccessKey()) {
                    // Name and email are stored locally before the request, so they stay stored
                    // even if the update fails; FragmentPrayerList reads NAME to decide whether a
                    // profile exists.
                    UiUtils.getPrefsEditor(getActivity()).putString(Constants.EMAIL, e).commit();
                    UiUtils.getPrefsEditor(getActivity()).putString(Constants.NAME, n).commit();
                    updateUser(n, e);
                }
            }
        }
    };

    private boolean validateName(String name) {
        boolean valid = true;
        if (TextUtils.isEmpty(name)) {
            UiUtils.showToast(getActivity(), R.string.profile_validation_message_name);
            valid = false;
        }
        return valid;
    }

    private boolean validateEmail(String email) {
        boolean valid = true;
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            UiUtils.showToast(getActivity(), R.string.profile_validation_message_email);
            valid = false;
        }
        return valid;
    }

    private void updateUser(String name, String email) {
        // Enters the waiting state; callbackAddUser switches back on failure and on a 200 without
        // fromPrayers, when the fragment still has an activity.
        toggleViews();
        User user = new User();
        user.setAccessKey(accessKey);
        user.setName(name);
        if (!TextUtils.isEmpty(email)) {
            user.setEmail(email);
        }
        UserService.updateUser(user.getAccessKey(), user, callbackAddUser);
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



    private Callback<User> callbackGetUser = new Callback<User>() {
        @Override
        public void success(User userResponse, Response response) {
            // Callbacks can arrive after the fragment has detached, when getActivity() is null.
            if (response.getStatus() == 200 && getActivity() != null) {
                UiUtils.showToast(getActivity(), R.string.profile_success_load);
                name.setText(userResponse.getName());
                email.setText(userResponse.getEmail());
                toggleViews();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (getActivity() != null) {
                UiUtils.showToast(getActivity(), R.string.loader_api_error);
                toggleViews();
            }
        }
    };

    private Callback<User> callbackAddUser = new Callback<User>() {
        @Override
        public void success(User userResponse, Response response) {
            if (response.getStatus() == 200 && getActivity() != null) {
                // The reply's access key and user id replace the stored ones; FragmentPrayerList
                // sends API_USER_ID when it loads prayers.
                UiUtils.getPrefsEditor(getActivity()).putString(Constants.API_ACCESS_KEY, userResponse.getAccessKey()).commit();
                UiUtils.getPrefsEditor(getActivity()).putInt(Constants.API_USER_ID, userResponse.getUserId()).commit();
                if (fromPrayers) {
                    // No toggleViews call follows on this path; the listener's onLoadMyPrayer is
                    // called instead.
                    mListener.onLoadMyPrayer();
                } else {
                    UiUtils.showToast(getActivity(), R.string.profile_success_create);
                    toggleViews();
                }
            }
        }
        @Override
        public void failure(RetrofitError error) {
            if (getActivity() != null) {
                UiUtils.showToast(getActivity(), R.string.loader_api_error);
                toggleViews();
            }
        }
    };

    private void requestAccountsPermission(){
        // The EMAIL_PERMISSION flag decides: unset means ask for GET_ACCOUNTS; set with no stored
        // access key starts GCMService; set with a key does nothing.
        boolean asked = prefs.getBoolean(Constants.EMAIL_PERMISSION, false);
        if(!asked) {
            // True when the user denied the permission before without choosing not to be asked
            // again, so a dialog explains first and its OK requests it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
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
        } else if(prefs.getString(Constants.API_ACCESS_KEY, null) == null){
            Intent intent = new Intent(getActivity(), GCMService.class);
            getActivity().startService(intent);
        }
    }

    private void explainRequestPermission(DialogInterface.OnClickListener okListener){
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.email_permission)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leads to the same denied dialog that onActivityCreated shows,
                        // whose OK calls onLoadPromise.
                        showDeniedMessage();
                    }
                })
                .create()
                .show();
    }

    private void requestPermission(){
        // The request is made on the activity with ActivityMain.REQUEST_GET_EMAIL, so the result
        // goes to the activity's permission callback with that code.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.GET_ACCOUNTS},
                ActivityMain.REQUEST_GET_EMAIL);
    }

    private void showDeniedMessage(){
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.email_permission_denied)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onLoadPromise();
                    }
                })
                .create()
                .show();
    }

    private void getEmail(){
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Without the permission the method does nothing and the field keeps its text.
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = AccountManager.get(getActivity()).getAccounts();
            for (Account account : accounts) {
                // Account names that are not email addresses are skipped; the first match is
                // stored and shown and the method returns, so later accounts are ignored.
                if (emailPattern.matcher(account.name).matches()) {
                    String firstEmail = account.name;
                    UiUtils.getPrefsEditor(getActivity()).putString(Constants.EMAIL, firstEmail).commit();
                    email.setText(firstEmail);
                    return;
                }
            }
        }
    }
}
