/*
 * Receives push messages and, only while the app process is neither foreground nor visible, plays
 * the default notification sound and posts a system notification that opens SplashActivity. The
 * message data is wrapped in a NotificationPayload. For new chat messages the author and body
 * become the title and text. For payloads of unknown type, the title, the body and the optional
 * eventId and trainerId are read straight from the data map. Those ids travel to the splash screen
 * as intent extras. foregrounded() decides whether anything is shown at all.
 */
package eu.jalvirix.hiengage.beretta;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.twilio.conversations.NotificationPayload;

import eu.jalvirix.hiengage.beretta.activities.SplashActivity;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {
    private static final String TAG = "FCMService";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "onMessageReceived: " + remoteMessage);

        // When the app is in the foreground or visible, the message is only logged; no sound is
        // played and no notification is posted.
        if (!foregrounded()) {
            Intent resultIntent;

            // Notification sound
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);
            r.play();

            // The payload classifies the raw data map by type, which drives the switch below.
            NotificationPayload payload = new NotificationPayload(remoteMessage.getData());

            Log.d(TAG, "eventId: " + remoteMessage.getData().get("eventId"));
            resultIntent = new Intent(getApplicationContext(), SplashActivity.class);

            // Defaults start empty, so any type other than the two handled cases posts a
            // notification with empty title and text and adds no extras.
            String eventId = "";
            String trainerId = "";
            String title = "";
            String body = "";

            switch (payload.getType()) {
                case NEW_MESSAGE:
                    title = payload.getAuthor();
                    body = payload.getBody();
                    break;
                case UNKNOWN:
                    Map<String, String> datas = remoteMessage.getData();
                    // get returns null for an absent key, so title or body can be null here.
                    title = datas.get("twi_title");
                    body = datas.get("twi_body");
                    if (datas.containsKey("eventId")) {
                        eventId = datas.get("eventId");
                    }
                    if (datas.containsKey("trainerId")) {
                        trainerId = datas.get("trainerId");
                    }
                    break;
                default:
                    break;
            }

            // Extras are added only for non-empty ids, so SplashActivity sees them only for
            // unknown-type payloads that carried them.
            if (eventId != null && eventId.length() > 0) {
                resultIntent.putExtra("notification_event_id", eventId);
            }
            if (trainerId != null && trainerId.length() > 0) {
                resultIntent.putExtra("notification_trainer_id", trainerId);
            }

            // On Android 8 and above a notification only appears if a channel with the id
            // reply_channel has been created.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "reply_channel")
                    .setContentTitle(title)
                    .setContentText(body)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setSmallIcon(R.drawable.sd_logo);


            PendingIntent pendingIntent;

            // From Android S a PendingIntent must declare mutability explicitly, so that branch
            // passes FLAG_MUTABLE together with FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 plus FLAG_UPDATE_CURRENT means every notification shares one
                // PendingIntent, so the extras of the latest message replace those of earlier
                // ones.
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            mBuilder.setContentIntent(pendingIntent);


            Notification notification = mBuilder.build();
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
            // The fixed id 0 makes each new notification replace the one already shown instead of
            // stacking.
            notificationManager.notify(0, notification);
        }
    }

    /**
     * getMyMemoryState fills in the importance of this process; only FOREGROUND and VISIBLE count
     * as foregrounded, so a process with a service running still gets notifications.
     */
    public boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

}
