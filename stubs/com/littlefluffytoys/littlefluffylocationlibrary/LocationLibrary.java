/*
 * Stand-in for littlefluffylocationlibrary, which no registry serves. It keeps the interval and
 * distance it is given and has Android's LocationManager deliver updates at them, broadcasting
 * each location under LocationLibraryConstants.getLocationChangedPeriodicBroadcastAction().
 */
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

public class LocationLibrary {

    private static final String TAG = "LocationLibrary";

    private static boolean debug;
    private static long interval;
    private static int distance;
    private static boolean fineAccuracy;
    private static LocationListener listener;

    public static void showDebugOutput(boolean show) {
        debug = show;
    }

    /**
     * In this stub context and broadcastEveryUpdate are ignored; the real library uses the flag to
     * broadcast every update as well as the periodic ones.
     */
    public static void initialiseLibrary(Context context, long interval, int distance,
                                         boolean broadcastEveryUpdate, String broadcastPrefix) {
        LocationLibrary.interval = interval;
        LocationLibrary.distance = distance;
        LocationLibraryConstants.broadcastPrefix = broadcastPrefix;
    }

    public static void useFineAccuracyForRequests(boolean fine) {
        fineAccuracy = fine;
    }

    /** Throws UnsupportedOperationException when the device has no provider for the accuracy. */
    public static void startAlarmAndListener(final Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = fineAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!manager.getAllProviders().contains(provider)) {
            throw new UnsupportedOperationException("No location provider " + provider);
        }
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (debug) Log.d(TAG, "Location " + location);
                Intent intent = new Intent(LocationLibraryConstants.getLocationChangedPeriodicBroadcastAction());
                intent.putExtra("location", location);
                context.sendBroadcast(intent);
            }
        };
        // This stub sets no alarm: LocationManager alone paces the updates, by the stored interval
        // and distance.
        manager.requestLocationUpdates(provider, interval, distance, listener, Looper.getMainLooper());
    }
}
