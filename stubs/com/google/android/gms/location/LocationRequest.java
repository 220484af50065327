/*
 * Stand-in for Google Play services' location API (play-services-location), whose provider is a
 * program on the device; see LocationServices.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority;
    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** LocationManager has no fastest interval: updates come at the interval. */
    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }
}
