// Stand-in for the Google Cloud Messaging instance-id API (com.google.android.gms.iid from
// play-services-gcm), which is not served here. It hands out a random token made on the device.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized InstanceID getInstance(final Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    /** One token for this instance, whatever the sender and scope. */
    public String getToken(final String authorizedEntity, final String scope) throws IOException {
        return token;
    }
}
