/*
 * Stand-in for Google Play services' location API (play-services-location), whose provider is a
 * program on the device; see LocationServices.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
