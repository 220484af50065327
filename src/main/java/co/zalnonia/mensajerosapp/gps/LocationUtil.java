/*
 * Holds, for the whole process, the last location LocationService sent, so its one-metre check
 * works across job instances. getInstance creates the single instance lazily.
 */
package co.zalnonia.mensajerosapp.gps;

import android.location.Location;

public class LocationUtil {
    private static LocationUtil locationUtil;
    private Location lastSentLocation;

    public static LocationUtil getInstance() {
        if (locationUtil == null) {
            locationUtil = new LocationUtil();
        }
        return locationUtil;
    }

    public Location getLastSentLocation() {
        return lastSentLocation;
    }

    public void setLastSentLocation(Location lastSentLocation) {
        this.lastSentLocation = lastSentLocation;
    }
}
