package br.com.velmerel.promisebox.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import br.com.velmerel.promisebox.rest.model.User;
import br.com.velmerel.promisebox.rest.service.UserService;
import br.com.velmerel.promisebox.utils.Constants;
import br.com.velmerel.promisebox.utils.UiUtils;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers the device: gets a push token, sends it with the account e-mail to POST /users/ and
 * stores the answered access key and user id. Started while no access key is stored.
 */
public class GCMService extends IntentService {

    public GCMService() {
        super("GCMService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final User user = new User();
        try {
            user.setToken(InstanceID.getInstance(this).getToken(Constants.SENDER_ID, "GCM"));
        } catch (final IOException e) {
            // Nothing is stored, so the next start tries again.
            return;
        }
        for (final Account account : AccountManager.get(this).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                user.setEmail(account.name);
                break;
            }
        }
        // The answer arrives on the main thread after this service has stopped.
        final Context context = getApplicationContext();
        UserService.createUser(user, new Callback<User>() {
            @Override
            public void success(final User userResponse, final Response response) {
                UiUtils.getPrefsEditor(context)
                        .putString(Constants.API_ACCESS_KEY, userResponse.getAccessKey())
                        .putInt(Constants.API_USER_ID, userResponse.getUserId())
                        .commit();
            }

            @Override
            public void failure(final RetrofitError error) {
            }
        });
    }
}
