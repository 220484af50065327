/*
 * Stand-in for littlefluffylocationlibrary, which no registry serves: the action of the broadcasts
 * that LocationLibrary sends for each location.
 */
package com.littlefluffytoys.littlefluffylocationlibrary;

public class LocationLibraryConstants {

    static String broadcastPrefix = "";

    public static String getLocationChangedPeriodicBroadcastAction() {
        return broadcastPrefix + ".littlefluffylocationlibrary.LOCATION_CHANGED_PERIODIC";
    }
}
