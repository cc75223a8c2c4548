/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification when the
 * notification preference is on, then decides whether to store it and always sends a broadcast.
 * Messages with a notification payload and data-only messages (read from the "title" and "body"
 * keys) each build a big-text notification. An image fetched from a URL switches it to a
 * big-picture style. A tap intent to SplashActivity carries the "NOTIFICATION" and "action_url"
 * extras. The sender's topic, compared by doNotStore and getSummaryText against three topic
 * resource strings, decides the summary line and whether Utils.updateNotification runs.
 */
package in.weldetor.acumengroup.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.activity.SplashActivity;
import in.weldetor.acumengroup.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FireBaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";
	/**
	 * Static counter shared by every instance in the process, starting at 1000 and reset when the
	 * process restarts. It serves as both the PendingIntent request code and the notification id,
	 * so each notification gets its own id and its own PendingIntent instead of reusing an earlier
	 * one with older extras.
	 */
	private static int notificationId = 1000;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		// The preference gates only what is shown; the storing and the broadcast at the end of the
		// method run whatever its value.
		if (Utils.getPreference(getApplicationContext(), R.string.settings_notification)) {
			if (remoteMessage.getNotification() != null) {
				Log.d(TAG, "Notification Message TITLE: " + remoteMessage.getNotification().getTitle());
				Log.d(TAG, "Notification Message BODY: " + remoteMessage.getNotification().getBody());
				Log.d(TAG, "Notification Message DATA: " + remoteMessage.getData().toString());
				NotificationCompat.BigTextStyle mStyle = new NotificationCompat.BigTextStyle();
				mStyle.bigText(remoteMessage.getNotification().getBody());

				// Only messages from one of the three topics get a summary line, such as
				// "Currency".
				if (doNotStore(remoteMessage)) {
					mStyle.setSummaryText(getSummaryText(remoteMessage));
				}

				NotificationCompat.Builder notification = new NotificationCompat.Builder(FireBaseMessagingService.this,
						getString(R.string.channel_id_general))
						.setContentTitle(remoteMessage.getNotification().getTitle())
						.setContentText(remoteMessage.getNotification().getBody())
						.setPriority(NotificationCompat.PRIORITY_MAX)
						.setSmallIcon(R.drawable.logo_only_icon)
						.setAutoCancel(true)
						.setStyle(mStyle)
						.setColor(getResources().getColor(R.color.colorAccent))
						.setCategory(NotificationCompat.CATEGORY_MESSAGE)
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				// An image from the notification payload replaces the big-text style with a
				// big-picture one. If the data also has a "url" key, the block below downloads
				// again and overwrites both the large icon and the style.
				if (remoteMessage.getNotification().getImageUrl() != null) {
					try (InputStream in = new URL(remoteMessage.getNotification().getImageUrl().toString()).openConnection().getInputStream()) {
						Bitmap image = BitmapFactory.decodeStream(in);
						// bigLargeIcon(null) hides the large icon when expanded, so the picture is
						// not shown twice; on any download failure the big-text style stays.
						notification.setLargeIcon(image).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image)
								.bigLargeIcon(null));
					} catch (Exception e) {
						Log.d(TAG, "Error while fetching Image");
					}
				}

				if (remoteMessage.getData().containsKey("url")) {
					String imageUri = remoteMessage.getData().get("url");
					try (InputStream in = new URL(imageUri).openConnection().getInputStream()) {
						Bitmap image = BitmapFactory.decodeStream(in);
						notification.setLargeIcon(image).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image)
								.bigLargeIcon(null));
					} catch (Exception e) {
						Log.d(TAG, "Error while fetching Image");
					}
				}

				// Both branches build the same intent; "action_url" is either the data value or an
				// empty string, so the receiver can always read the extra.
				if (remoteMessage.getData().containsKey("action_url")) {
					Intent intent = new Intent(FireBaseMessagingService.this, SplashActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("NOTIFICATION", true);
					intent.putExtra("action_url", remoteMessage.getData().get("action_url"));
					// FLAG_ONE_SHOT lets this PendingIntent fire only once; the request code
					// matches the id used for notify below.
					PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
					notification.setContentIntent(pendingIntent);
				} else {
					Intent intent = new Intent(FireBaseMessagingService.this, SplashActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("NOTIFICATION", true);
					intent.putExtra("action_url", "");
					PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
					notification.setContentIntent(pendingIntent);
				}

				Notification n = notification.build();
				NotificationManager notificationManager =
						(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				if (null != notificationManager) {
					// Post-increment posts under the current id and then advances it, keeping the
					// id equal to the request code used above.
					notificationManager.notify(notificationId++, n);
				}
			} else if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {

				// Data-only path: title and body come from the data map, so a missing key leaves
				// that text null, and only a "url" key can add an image.
				Log.d(TAG, "Notification Message TITLE: " + remoteMessage.getData().get("title"));
				Log.d(TAG, "Notification Message BODY: " + remoteMessage.getData().get("body"));
				NotificationCompat.BigTextStyle mStyle = new NotificationCompat.BigTextStyle();
				mStyle.bigText(remoteMessage.getData().get("body"));
				if (doNotStore(remoteMessage)) {
					mStyle.setSummaryText(getSummaryText(remoteMessage));
				}

				NotificationCompat.Builder notification =
						new NotificationCompat.Builder(FireBaseMessagingService.this,
								getString(R.string.channel_id_general))
								.setContentTitle(remoteMessage.getData().get("title"))
								.setContentText(remoteMessage.getData().get("body"))
								.setPriority(NotificationCompat.PRIORITY_MAX)
								.setSmallIcon(R.drawable.logo_only_icon)
								.setAutoCancel(true)
								.setStyle(mStyle)
								.setColor(getResources().getColor(R.color.colorAccent))
								.setCategory(NotificationCompat.CATEGORY_MESSAGE)
								.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

				if (remoteMessage.getData().containsKey("url")) {
					String imageUri = remoteMessage.getData().get("url");
					try (InputStream in = new URL(imageUri).openConnection().getInputStream()) {
						Bitmap image = BitmapFactory.decodeStream(in);
						notification.setLargeIcon(image).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image)
								.bigLargeIcon(null));
					} catch (Exception e) {
						Log.d(TAG, "Error while fetching Image");
					}
				}

				if (remoteMessage.getData().containsKey("action_url")) {
					Intent intent = new Intent(FireBaseMessagingService.this, SplashActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("NOTIFICATION", true);
					intent.putExtra("action_url", remoteMessage.getData().get("action_url"));
					PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
					notification.setContentIntent(pendingIntent);
				} else {
					Intent intent = new Intent(FireBaseMessagingService.this, SplashActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("NOTIFICATION", true);
					intent.putExtra("action_url", "");
					PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
					notification.setContentIntent(pendingIntent);
				}

				Notification n = notification.build();
				NotificationManager notificationManager =
						(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				if (null != notificationManager) {
					notificationManager.notify(notificationId++, n);
				}
			}
		}

		// Topic messages are never stored; all others, including those with no sender, are passed
		// to Utils.updateNotification.
		if (remoteMessage != null && !doNotStore(remoteMessage)) {
			Utils.updateNotification(getApplicationContext(), remoteMessage);
		}
		// Sent for every message, even with notifications switched off, so receivers registered
		// for this action can refresh.
		sendBroadcast(new Intent("in.weldetor.acumengroup"));
	}

	/**
	 * Returns true only when the last path segment of the sender, lowercased, equals one of the
	 * three topic resource strings. The resources themselves are not lowercased, so they must
	 * already be lowercase to match.
	 */
	private boolean doNotStore(RemoteMessage bundle) {
		if (bundle.getFrom() == null) {
			return false;
		}
		// lastIndexOf gives -1 when there is no "/", so the whole sender string is used;
		// "/topics/Equity" becomes "equity".
		String topic = bundle.getFrom().substring(bundle.getFrom().lastIndexOf("/") + 1).toLowerCase();
		List<String> topics = new ArrayList<>();
		topics.add(getString(R.string.acumen_topic_currency));
		topics.add(getString(R.string.acumen_topic_commodity));
		topics.add(getString(R.string.acumen_topic_equity));
		return topics.contains(topic);
	}

	/**
	 * Uses the same topic match as doNotStore and returns the topic with its first letter
	 * upper-cased, e.g. "commodity" gives "Commodity", or "" when there is no match or no sender.
	 */
	private String getSummaryText(RemoteMessage bundle) {
		if (bundle.getFrom() == null) {
			return "";
		}
		String topic = bundle.getFrom().substring(bundle.getFrom().lastIndexOf("/") + 1).toLowerCase();
		List<String> topics = new ArrayList<>();
		topics.add(getString(R.string.acumen_topic_currency));
		topics.add(getString(R.string.acumen_topic_commodity));
		topics.add(getString(R.string.acumen_topic_equity));
		if (topics.contains(topic)) {
			return topic.substring(0, 1).toUpperCase() + topic.substring(1);
		}
		return "";
	}

	@Override
	public void onNewToken(String token){
		// The new token is only logged as refreshed; it is neither printed nor passed on here.
		super.onNewToken(token);
		Log.d(TAG, "Refreshed token");
	}
}
