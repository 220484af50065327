/*
 * A JobService that reports the device position. Each run reschedules itself with JobScheduler and
 * connects a Google API client. Once connected, it sends the last known location and asks the
 * fused provider for periodic updates. Every fix goes through writeActualLocation, which compares
 * it with the last sent location held by LocationUtil, records it, and posts it to the REST
 * service when a device token is present. onStartJob returns false, so the job counts as finished
 * at once while the client keeps delivering updates to this instance.
 */
package co.zalnonia.mensajerosapp.gps;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import co.zalnonia.mensajerosapp.services.client.ZalnoNiaServiceV2;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.services.request.UbicacionMensajeroRequest;
import co.zalnonia.mensajerosapp.services.response.SimpleResponse;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class LocationService extends JobService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<Status> {
    /**
     * Values are in milliseconds: updates are requested about every 18 s, and fixes can arrive as
     * often as every 9 s when another source produces them sooner.
     */
    private final int UPDATE_INTERVAL = 18000;
    private final int FASTEST_INTERVAL = 9000;
    String TAG = "LocationService";
    private Location lastLocation;
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;
    private ZalnoNiaServiceV2 zalnoNiaService;
    JobScheduler jobScheduler;

    private void getLastKnownLocation() {
        // The result can be null when the fused provider has no fix yet. Location updates are
        // started in both branches.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            Log.i(TAG, "LasKnown location. " +
                    "Long: " + lastLocation.getLongitude() +
                    " | Lat: " + lastLocation.getLatitude());
            writeLastLocation();
            startLocationUpdates();
        } else {
            Log.w(TAG, "No location retrieved yet");
            startLocationUpdates();
        }
    }

    private void writeActualLocation(Location location, boolean isNew) {
        // LocationUtil's single instance keeps the last sent location across job instances in the
        // same process, so the distance check spans runs.
        Location lastSentLocation = LocationUtil.getInstance().getLastSentLocation();
        // Skip sending when the position moved less than one metre
        if (lastSentLocation != null && lastSentLocation.distanceTo(location) < 1)
            return;
        // The location is recorded before the request is made, so a fix whose send later fails
        // still counts as sent for the next comparison.
        LocationUtil.getInstance().setLastSentLocation(location);
        try {
            // An empty device token means nothing is sent, although the location was already
            // recorded above.
            if (!RestServiceClient.getInstance().getDeviceToken().equalsIgnoreCase("")) {
                zalnoNiaService.location(new UbicacionMensajeroRequest(location.getLatitude(), location.getLongitude(), RestServiceClient.getInstance().getDeviceToken(), location.getAccuracy()))
                        .enqueue(new Callback<SimpleResponse>() {
                            @Override
                            public void onResponse(Response<SimpleResponse> response, Retrofit retrofit) {
                            }

                            @Override
                            public void onFailure(Throwable t) {

                            }
                        });
            }
        } catch (Exception ex) {
            // Any exception from building or queuing the request is printed and otherwise ignored,
            // so the job keeps running.
            ex.printStackTrace();
        }
    }

    private void writeLastLocation() {
        writeActualLocation(lastLocation, false);
    }

    private void startLocationUpdates() {
        // Uses high accuracy with the intervals above. This instance is the listener, so updates
        // arrive in onLocationChanged.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Rescheduling comes first, so the next run is queued even if connecting fails. On
        // versions below M nothing is rescheduled, and reporting relies on the ongoing updates
        // only.
        startJobAgain();
        createGoogleApi();
        return false;
    }

    private void createGoogleApi() {
        // The client and the REST service are built once per instance. A later run on the same
        // instance only reconnects.
        if (googleApiClient == null) {
            zalnoNiaService = RestServiceClient.getInstance().getZalnoNiaServiceV2();

            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // connect returns immediately, and onConnected or onConnectionFailed follows later.
        googleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged [" + location + "]");
        // The fix is also kept as lastLocation, but the one-metre check compares against
        // LocationUtil's copy.
        lastLocation = location;
        writeActualLocation(location, true);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Disconnecting the client also ends the location updates registered through it.
        googleApiClient.disconnect();
        return false;
    }

    /**
     * onStopJob is not called for runs that return false, and each run may get a new instance, so
     * the client and its location updates are released when this instance goes.
     */
    @Override
    public void onDestroy() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Job id 1 matches the id LocationForegroundService uses, so this replaces any pending run. A
     * minimum latency of 10 * 1000 = 10000 ms means the next run starts no sooner than 10 s from
     * now.
     */
    private void startJobAgain() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "Job Started");
            ComponentName componentName = new ComponentName(getApplicationContext(), LocationService.class);
            jobScheduler = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo jobInfo = new JobInfo.Builder(1, componentName)
                    .setMinimumLatency(10 * 1000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(false).build();
            jobScheduler.schedule(jobInfo);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs only once the client is connected, because the fused location calls need a
        // connected client.
        getLastKnownLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged. No reconnect is attempted here; the next job run calls connect again.
        Log.d(TAG, "connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged. With no connection, no location is read or sent until a later run connects.
        Log.d(TAG, "connection failed");
    }

    @Override
    public void onResult(Status status) {
        Log.d(TAG, "result of google api client : " + status);
    }
}
