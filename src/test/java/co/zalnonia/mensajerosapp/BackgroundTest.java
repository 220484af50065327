/*
 * Works on the app's background parts directly rather than through screens. It builds services
 * with Robolectric and feeds fixes to the shadow LocationManager. It then inspects the
 * notification manager, the job scheduler, the FirebaseMessaging topics or the stub backend's
 * ubicaciones map. Every fix shares longitude -74.05 and accuracy 5, so latitude alone tells fixes
 * apart in the assertions.
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import co.zalnonia.mensajerosapp.fragments.FragmentListaPendientes;
import co.zalnonia.mensajerosapp.gps.LocationForegroundService;
import co.zalnonia.mensajerosapp.gps.LocationService;
import co.zalnonia.mensajerosapp.gps.LocationUtil;
import co.zalnonia.mensajerosapp.model.Mensajero;
import co.zalnonia.mensajerosapp.util.ASAPNotificationsService;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Push notifications, the background location job and the location library started at launch. */
public class BackgroundTest extends AppTestCase {

    /**
     * Its shadow is where fixes are injected and location requests are inspected.
     */
    private LocationManager locationManager() {
        return app.getSystemService(LocationManager.class);
    }

    /**
     * Stamps both wall-clock and elapsed-realtime time as now, as a freshly received fix carries
     * them.
     */
    private static Location location(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-74.05);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @SuppressWarnings("unchecked")
    private static List<String> topics() throws Exception {
        // The subscribed topics sit in a private field of FirebaseMessaging; copying them into a
        // new list captures their order at this moment.
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        return new ArrayList<>((Collection<String>) topics.get(FirebaseMessaging.getInstance()));
    }

    private static Mensajero mensajero(int id, int tipo) {
        // Built from JSON so that only the id and the type under tipo_mensajero are set, the way a
        // server answer fills them.
        return new Gson().fromJson("{\"id\":" + id + ",\"tipo_mensajero\":" + tipo + "}", Mensajero.class);
    }

    @Test
    public void pushMessagePostsNotificationAndNextLoginOpensPendingList() throws Exception {
        // Two messages, first to the general topic and then to the type 1 topic, update one
        // notification, tag Notificador Central and id 237; its number counts the messages, and
        // its title and text come from the last one.
        ASAPNotificationsService service = Robolectric.setupService(ASAPNotificationsService.class);
        service.onMessageReceived(new RemoteMessage("/topics/Mensajero", "Nuevo servicio disponible"));
        service.onMessageReceived(new RemoteMessage("/topics/Mensajero_1", "Servicio asignado"));
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification("Notificador Central", 237);
        assertEquals(2, notification.number);
        assertEquals("/topics/Mensajero_1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Servicio asignado", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A message also flags the pending list for refresh, which makes the next login open on
        // that list.
        assertTrue(DataRepository.getInstance().isRefreshPendientes());
        // A message with a null body still raises the count, here to 3.
        service.onMessageReceived(new RemoteMessage("/topics/Mensajero", null));
        assertEquals(3, shadowOf(app.getSystemService(NotificationManager.class)).getNotification("Notificador Central", 237).number);

        login("3001234567", "1234");
        assertTrue(screen() instanceof FragmentListaPendientes);
        // Logging in as the type 1 courier subscribes to its own topic first, then to the general
        // one.
        assertEquals(Arrays.asList("Mensajero_1", "Mensajero"), topics());
    }

    @Test
    public void roleTopicFollowsCourierType() throws Exception {
        // Topics accumulate across setMensajero calls: type 1 adds Mensajero_1, type 2 adds
        // Mensajero_2 and Ecommerce, type 3 adds Mensajero_3 and Domiciliario, and type 4 adds
        // only Mensajero_4.
        DataRepository.getInstance().setMensajero(mensajero(1, 1));
        DataRepository.getInstance().setMensajero(mensajero(2, 2));
        assertEquals(Arrays.asList("Mensajero_1", "Mensajero_2", "Ecommerce"), topics());
        DataRepository.getInstance().setMensajero(mensajero(3, 3));
        DataRepository.getInstance().setMensajero(mensajero(4, 4));
        assertEquals(Arrays.asList("Mensajero_1", "Mensajero_2", "Mensajero_3", "Domiciliario", "Mensajero_4"), topics());
    }

    @Test
    public void locationJobSendsSavedPhoneAndSkipsMovesUnderOneMetre() {
        start();
        // Launch starts the foreground location service; started by hand with that intent, it
        // shows notification 1 and schedules job 1, run by LocationService.
        Intent started = shadowOf(app).getNextStartedService();
        LocationForegroundService foreground = Robolectric.buildService(LocationForegroundService.class, started)
                .create().startCommand(0, 1).get();
        assertEquals(1, shadowOf(foreground).getLastForegroundNotificationId());
        assertEquals(LocationService.class.getName(),
                app.getSystemService(JobScheduler.class).getPendingJob(1).getService().getClassName());

        shadowOf(locationManager()).simulateLocation(location(4.60));
        ServiceController<LocationService> job = Robolectric.buildService(LocationService.class).create();
        // A fix already present when the job starts becomes the last sent location, even though no
        // phone is saved yet.
        job.get().onStartJob(null);
        assertEquals(4.60, LocationUtil.getInstance().getLastSentLocation().getLatitude(), 0);

        savePhone("3001234567");
        // Once the phone is saved, the next fix reaches the backend under that phone.
        shadowOf(locationManager()).simulateLocation(location(4.61));
        waitFor(() -> backend.state().has("ubicaciones"));
        JsonObject sent = backend.state().getAsJsonObject("ubicaciones");
        assertEquals(4.61, sent.getAsJsonObject("3001234567").get("latitude").getAsDouble(), 0);
        assertFalse(sent.has(""));

        // The job asks for an update at most every 18 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // 0.000004 degrees of latitude is about 0.45 m, below one metre, so the last sent fix
        // stays at 4.61.
        shadowOf(locationManager()).simulateLocation(location(4.610004));
        idle();
        assertEquals(4.61, LocationUtil.getInstance().getLastSentLocation().getLatitude(), 0);

        // A run's updates end with its service instance
        job.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // 0.09 degrees, about 10 km, is far beyond any distance filter, so an unchanged last fix
        // shows the destroyed run's listener is gone.
        shadowOf(locationManager()).simulateLocation(location(4.70));
        idle();
        assertEquals(4.61, LocationUtil.getInstance().getLastSentLocation().getLatitude(), 0);
    }

    @Test
    public void locationLibraryStartsWithRemoteConfigDefaultsAndHelperSendsUpdates() {
        login("3001234567", "1234");
        // After login the location library asks GPS for updates every 60 s and every 20 m, the
        // defaults checked here.
        waitFor(() -> !shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        LocationRequest request = shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals(60000, request.getIntervalMillis());
        assertEquals(20, request.getMinUpdateDistanceMeters(), 0);

        // A fix delivered for that request is sent by the helper and stored under the phone used
        // to log in.
        shadowOf(locationManager()).simulateLocation(location(4.62));
        waitFor(() -> backend.state().has("ubicaciones"));
        JsonObject sent = backend.state().getAsJsonObject("ubicaciones").getAsJsonObject("3001234567");
        assertEquals(4.62, sent.get("latitude").getAsDouble(), 0);
        assertEquals(-74.05, sent.get("longitude").getAsDouble(), 0);
    }

    @Test
    public void locationLibraryStartsWithoutNetworkOnDefaults() {
        // With no active network, the library still starts with the 60 s default interval.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        assertEquals(60000, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }
}
