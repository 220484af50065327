/*
 * Tracks location with the little fluffy location library and reports each fix to the REST
 * service. startTracking fetches Firebase Remote Config and then calls start with the "interval"
 * and "maxAge" values. start initialises the library, turns on fine accuracy when GPS is enabled,
 * starts the library's alarm and listener, and registers a receiver for its periodic broadcast.
 * Each broadcast location is posted with the client's token and device token, and responses are
 * ignored. One instance is shared per process through getInstance.
 */
package co.zalnonia.mensajerosapp.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.services.client.ZalnoNiaService;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.services.request.UbicacionMensajeroRequest;
import co.zalnonia.mensajerosapp.services.response.SimpleResponse;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibraryConstants;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class LocationHelper {

    /**
     * Single shared instance. The Context passed on the first getInstance call is the one kept for
     * all later use.
     */
    private static LocationHelper mLocationHelper;

    private static String TAG = LocationHelper.class.getSimpleName();

    private Context context;

    private LocationReceiver mLocationReceiver;

    private LocationManager locationManager;

    private ZalnoNiaService zalnoNiaService;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * The defaults loaded from R.xml.remote_config_defaults let getLong return values even when no
     * fetch has ever succeeded.
     */
    private LocationHelper(Context context) {
        this.context = context;
        mLocationReceiver = new LocationReceiver();
        zalnoNiaService = RestServiceClient.getInstance().getZalnoNiaService();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Later calls ignore their context argument and return the instance built on the first call.
     */
    public static LocationHelper getInstance(Context context) {
        if (mLocationHelper == null) {
            mLocationHelper = new LocationHelper(context);
        }
        return mLocationHelper;
    }

    public void startTracking() {
        // Both outcomes call start with the same keys. On failure, the values come from the last
        // activated config or from the defaults.
        mFirebaseRemoteConfig.fetch()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Fetch Succeeded");
                            // Once the config is successfully fetched it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                            // maxAge is cast to int and passed as start's second parameter, while
                            // interval stays a long.
                            start(mFirebaseRemoteConfig.getLong("interval"), (int) mFirebaseRemoteConfig.getLong("maxAge"));
                        } else {
                            Log.e("TAG", "Failed to fetch. Using Cached Config.");
                            start(mFirebaseRemoteConfig.getLong("interval"), (int) mFirebaseRemoteConfig.getLong("maxAge"));
                        }
                    }
                });
    }

    /**
     * Order matters here: the library is initialised before accuracy and the alarm are set, and
     * the receiver is registered last. A failure earlier in the block therefore leaves no receiver
     * registered.
     */
    public void start(long interval, int distance) {
        Log.d("TAG", String.format("Interval is %d and distance is: %d", interval, distance));
        LocationLibrary.showDebugOutput(true);
        try {
            LocationLibrary.initialiseLibrary(context, interval, distance, true, "co.zalnonia.mensajerosapp");

            // Fine accuracy is requested only if the GPS provider is on at the moment start runs.
            // Turning GPS on later changes nothing until start is called again.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                LocationLibrary.useFineAccuracyForRequests(true);
            }


            LocationLibrary.startAlarmAndListener(context);

            IntentFilter iF = new IntentFilter();
            // Only the periodic location-changed action is filtered, so this receiver gets only
            // that broadcast.
            iF.addAction(LocationLibraryConstants.getLocationChangedPeriodicBroadcastAction());
            context.registerReceiver(mLocationReceiver, iF);

        } catch (Exception ex) {
            // Any exception from the setup lands here and is only logged, whatever its type, and
            // no location reporting is started.
            Log.e("TestApplication", "UnsupportedOperationException thrown - the device doesn't have any location providers");
        }
    }


    /**
     * Declared as an inner class so it can reach the helper's REST service field.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The library delivers the fix under the "location" extra.
            Location location = intent.getParcelableExtra("location");
            // Sends the token, coordinates, device token and accuracy. The empty callbacks mean a
            // failed send is dropped without a retry.
            zalnoNiaService.location(RestServiceClient.getInstance().getToken(),
                    new UbicacionMensajeroRequest(location.getLatitude(), location.getLongitude(), RestServiceClient.getInstance().getDeviceToken(), location.getAccuracy()))
                    .enqueue(new Callback<SimpleResponse>() {
                        @Override
                        public void onResponse(Response<SimpleResponse> response, Retrofit retrofit) {
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    });
        }
    }
}
