/*
 * Runs the app as a foreground service with an ongoing notification and uses it to start location
 * reporting. onStartCommand first ensures the notification channel exists. It then shows a
 * notification whose tap opens MainActivity, promotes the service with startForeground, and
 * schedules LocationService as job 1 with JobScheduler. The location work itself lives in
 * LocationService, which reschedules itself under the same job id.
 */
package co.zalnonia.mensajerosapp.gps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import co.zalnonia.mensajerosapp.MainActivity;
import co.zalnonia.mensajerosapp.R;

public class LocationForegroundService extends Service {


    /**
     * Used by both createNotificationChannel and the notification builder. On Android 8.0 and
     * later the two ids must match for the notification to show.
     */
    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    private ComponentName componentName;
    private JobInfo jobInfo;
    private JobScheduler jobScheduler;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before the notification is built because on API 26 and later a notification needs
        // its channel to exist. Creating a channel again with the same id does not duplicate it.
        createNotificationChannel();

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Mensajeros ASAP")
                .setContentText("Activo")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
        // The notification id passed to startForeground must be non-zero, and 1 is used here.
        startForeground(1, notification);

        StartBackgroundTask();

        // With START_NOT_STICKY the system does not recreate the service after killing it. The job
        // already handed to JobScheduler is held by the system, not by this service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    public void StartBackgroundTask() {
        // Job id 1 is also the id LocationService uses when it reschedules itself, so scheduling
        // here replaces any pending run rather than adding a second one. The minimum latency is
        // 1*1000 = 1000 ms, and the job accepts any network and does not need charging.
        jobScheduler = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        componentName = new ComponentName(getApplicationContext(), LocationService.class);
        jobInfo = new JobInfo.Builder(1, componentName)
                .setMinimumLatency(1*1000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false).build();
        jobScheduler.schedule(jobInfo);
    }

}
