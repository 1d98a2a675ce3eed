package eu.jalvirix.hiengage.beretta.model.remote.webServices;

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

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.remote.repo.NotificationsRepo;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.view.activity.SplashActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {

	private static final String TAG = FCMService.class.getSimpleName();

	public FCMService() {
		super();
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);
		Log.d(TAG, "onMessageReceived: " + message);
		Map<String, String> messagePayload = message.getData();

		for (Map.Entry<String, String> messageEntry : messagePayload.entrySet()) {
			Log.d(TAG, messageEntry.getKey() + "->" + messageEntry.getValue());
		}

		// Notifications are built only when the app is not foreground or visible; foreground
		// messages are only logged.
		if (!foregrounded()) {
			// Notification raised when message received while app is in background
			Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// The default notification sound is played by hand, and setDefaults below may request
			// a sound too.
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
			r.play();

			//setup Paylod object
			NotificationPayload payload = new NotificationPayload(messagePayload);

			String title = "";
			String body = "";
			String eventId = "";
			String trainerId = "";

			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);

			// Types other than UNKNOWN and NEW_MESSAGE leave the title and body empty. getType
			// returning null would throw here.
			switch (payload.getType()) {
				case UNKNOWN:
					// For UNKNOWN payloads, title and body come from the twi_ keys, and may be
					// null if those keys are absent.
					title = messagePayload.get("twi_title");
					body = messagePayload.get("twi_body");
					if(messagePayload.containsKey("eventId")){
						eventId = messagePayload.get("eventId");
					}
					if(messagePayload.containsKey("trainerId")){
						trainerId = messagePayload.get("trainerId");
					}
					break;
				case NEW_MESSAGE:
					title = payload.getAuthor();
					body = payload.getBody();
					break;
			}



			//notification  builder
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "reply_channel")
					.setContentTitle(title)
					.setContentText(body)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setSmallIcon(R.drawable.sd_logo);

			// The null checks matter because the payload map may hold null values for these keys.
			if(eventId != null && !eventId.isEmpty()){
				intent.putExtra("notification_event_id", eventId);
			}
			if(trainerId != null && !trainerId.isEmpty()){
				intent.putExtra("notification_trainer_id", trainerId);
			}


			PendingIntent pendingIntent;
			// Android 12 and later require a mutability flag on PendingIntent. Both branches
			// use FLAG_UPDATE_CURRENT so the new extras replace those of an earlier intent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //Android 12
				pendingIntent = PendingIntent
						.getActivity(getApplicationContext(), 0 /* Request code */, intent,
								PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				pendingIntent = PendingIntent
						.getActivity(getApplicationContext(), 0 /* Request code */, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
			}

			notificationBuilder.setContentIntent(pendingIntent);

			Notification notification = notificationBuilder.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
			// A fixed id of 0 means each new notification replaces the previous one.
			notificationManager.notify(0, notification);
		}
	}

	/**
	 * True only when the process importance is foreground or visible, according to
	 * getMyMemoryState.
	 */
	public boolean foregrounded() {
		ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(appProcessInfo);
		return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				|| appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
	}

	@Override
	public void onNewToken(String s) {
		Log.d(TAG, "Refreshed token");

		// If you want to send messages to this application instance or
		// manage this apps subscriptions on the server side, send the
		// Instance ID token to your app server.
		Log.d(TAG, "FCM Token received");
		// The token is stored locally only after the server registration succeeds; a failure is
		// ignored here, as SplashActivity registers the token again at the next start.
		NotificationsRepo.getInstance(this)
				.registerForNotification(RuntimeStorageManager.getInstance().getUserID(), s)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						model -> {
							RuntimeStorageManager.getInstance().setNotificationToken(s);
							Log.d(TAG, "FCM Token stored in RuntimeStorageManager");
						},
						throwable -> {
						}
				);
	}

}
