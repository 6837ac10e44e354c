package br.com.velmerel.promisebox.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.dao.DbService;
import br.com.velmerel.promisebox.dao.model.Promise;
import br.com.velmerel.promisebox.ui.ActivityMain;
import br.com.velmerel.promisebox.utils.Constants;

/**
 * Receives the daily reminder alarms set by FragmentSchedule and posts a notification with a
 * random promise; tapping it opens ActivityMain on that promise.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // readPromise returns null when its random id matches no row, so it is asked again.
        Promise promise = DbService.readPromise();
        while (promise == null) {
            promise = DbService.readPromise();
        }

        final Intent open = new Intent(context, ActivityMain.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open.putExtra(Constants.FROM_PUSH, true);
        open.putExtra(Constants.PASSAGE_ID, promise.getPassageId());
        final PendingIntent content = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(promise.getPassage())
                .setContentText(promise.getMessage())
                .setContentIntent(content)
                .setAutoCancel(true);

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
