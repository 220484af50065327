/*
 * Stand-in for Google Play services' fused location provider (play-services-location). The
 * provider is a program on the device and the served client never connects here, so this hands on
 * to Android's LocationManager: the last known location of its providers, and updates from GPS
 * for high accuracy, else from the network provider.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        /** The newest of the providers' last known locations, or null when none has one. */
        public Location getLastLocation(GoogleApiClient client) {
            Location last = null;
            for (String provider : client.getLocationManager().getProviders(true)) {
                Location location = client.getLocationManager().getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            android.location.LocationListener updates = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            client.getListeners().add(updates);
            client.getLocationManager().requestLocationUpdates(provider, request.interval, 0, updates, Looper.getMainLooper());
        }
    }
}
