/*
 * Handles each incoming Firebase message by raising the new-notification and refresh-pending flags
 * in DataRepository and posting a system notification. sendNotification increments the shared
 * counter in DataRepository and shows it as the notification number, and tapping the notification
 * opens MainActivity. Every post uses the same tag and id, so each new message replaces the
 * previous one on screen.
 */
package co.zalnonia.mensajerosapp.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import co.zalnonia.mensajerosapp.MainActivity;
import co.zalnonia.mensajerosapp.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ASAPNotificationsService extends FirebaseMessagingService {

    /**
     * Paired with the tag in sendNotification: a notify call with the same tag and id updates the
     * existing notification instead of adding a new one.
     */
    private final int NOTIFICATION_ID = 237;
    static final String GROUP_KEY_NOTIFICATION = "group_key_notifications";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DataRepository.getInstance().setNewNotification(true);
        DataRepository.getInstance().setRefreshPendientes(true);
        sendNotification(remoteMessage);
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        // Carries the launcher action and category, the same shape as the intent that starts the
        // app from its icon.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent, 0);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The count lives in DataRepository rather than in this service. A stored 2 is read,
        // becomes 3 and is written back, and setNumber then shows 3.
        int numberMessages = DataRepository.getInstance().getNumNotifications();
        numberMessages++;
        DataRepository.getInstance().setNumNotifications(numberMessages);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.getFrom())
                // A message that carries only data has no notification part, and so no text.
                .setContentText(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null)
                .setAutoCancel(true)
                .setNumber(DataRepository.getInstance().getNumNotifications())
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String groupKeyMessages = "Notificador Central";
        notificationManager.notify(groupKeyMessages, NOTIFICATION_ID, notificationBuilder.build());

        DataRepository.getInstance().setNewNotification(true);
        DataRepository.getInstance().setRefreshPendientes(true);
    }
}
