/*
 * Asks for the runtime permissions the app uses and prompts the user to turn on GPS, using one
 * shared instance bound to the latest activity. On API 23 and above, each check collects the
 * permissions not yet granted through addPermission, then either shows a dialog listing the labels
 * and requests the permissions when OK is pressed, or requests them directly. Results go to the
 * activity under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS. displayPromptForEnablingGPS opens the
 * location settings screen, or calls MainActivity.showPinScreen when the dialog is cancelled.
 */
package co.zalnonia.mensajerosapp.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import co.zalnonia.mensajerosapp.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {
    /**
     * Request code passed with every permission request. The activity's onRequestPermissionsResult
     * receives it with the results.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    private static PermissionsManager mPermissionsManager;

    private Activity mContext;

    private PermissionsManager(Activity context) {
        this.mContext = context;
    }

    /**
     * Every call rebinds the shared instance to the given activity, so dialogs and requests use
     * the one passed most recently.
     */
    public static PermissionsManager getInstance(Activity context) {

        if(mPermissionsManager == null) {
            mPermissionsManager = new PermissionsManager(context);
        } else {
            mPermissionsManager.mContext = context;
        }

        return mPermissionsManager;
    }

    /**
     * Example: location and camera both not granted and neither in the rationale state. Both go
     * into permissionsList, the labels become "You need to grant access to GPS, Acceso a la
     * camara", and the request waits for OK.
     */
    public void checkAllPermissions() {
        // Below API 23 permissions are granted at install, so nothing is checked or requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissionsNeeded = new ArrayList<>();

            final List<String> permissionsList = new ArrayList<>();
            if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
                permissionsNeeded.add("GPS");
            if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
                permissionsNeeded.add("Llamadas");
            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Acceso a los Archivos");
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Acceso a leer Archivos");
            if (!addPermission(permissionsList, Manifest.permission.CAMERA))
                permissionsNeeded.add("Acceso a la camara");

            if (permissionsList.size() > 0) {
                // permissionsNeeded holds labels only for permissions whose rationale check
                // returned false. Missing permissions in the rationale state go into the request
                // without a label.
                if (permissionsNeeded.size() > 0) {
                    // Need Rationale
                    String message = "You need to grant access to " + permissionsNeeded.get(0);
                    for (int i = 1; i < permissionsNeeded.size(); i++)
                        message = message + ", " + permissionsNeeded.get(i);
                    // OK requests every missing permission together. Cancel only closes the
                    // dialog, so nothing is requested.
                    showMessageOKCancel(message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        mContext.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                }
                            });
                    return;
                }
                // Reached when every missing permission is in the rationale state, so the request
                // is sent with no dialog.
                mContext.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }
    }

    /**
     * Same flow as checkAllPermissions, restricted to fine location.
     */
    public void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissionsNeeded = new ArrayList<>();

            final List<String> permissionsList = new ArrayList<>();
            if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
                permissionsNeeded.add("GPS");

            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {
                    // Need Rationale
                    String message = "You need to grant access to " + permissionsNeeded.get(0);
                    for (int i = 1; i < permissionsNeeded.size(); i++)
                        message = message + ", " + permissionsNeeded.get(i);
                    showMessageOKCancel(message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        mContext.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                }
                            });
                    return;
                }
                mContext.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }


    }

    /**
     * Returns true when the permission is already granted, or when it is missing and
     * shouldShowRequestPermissionRationale is true. Returns false only when it is missing and no
     * rationale should be shown. Any missing permission is added to permissionsList either way.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Background location may go with fine location in one request only on Android 10:
            // from Android 11 a request that combines them is ignored whole.
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                permissionsList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            // Check for Rationale Option
            if (!mContext.shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * The positive button runs okListener. The negative button has no listener, so it only closes
     * the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancelar", null)
                .create()
                .show();
    }

    /**
     * Does nothing while the activity is finishing, or when the GPS provider is already enabled.
     */
    public void displayPromptForEnablingGPS() {

        if (!mContext.isFinishing()) {
            final LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!statusOfGPS) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                final String message = "Debe de activar el GPS para usar la aplicación";

                builder.setMessage(message)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    // Opens the system location source settings. dismiss does not
                                    // trigger the cancel listener, so the PIN screen is not shown
                                    // on this path.
                                    public void onClick(DialogInterface d, int id) {
                                        mContext.startActivity(new Intent(action));
                                        d.dismiss();
                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int id) {
                                        // cancel fires the OnCancelListener below, as does closing
                                        // the dialog with the back button.
                                        d.cancel();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // Casts the bound activity to MainActivity, so getInstance must have
                            // been given a MainActivity before this dialog can be cancelled.
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                ((MainActivity)mContext).showPinScreen();
                            }
                        });
                builder.create().show();
            }
        }
    }
}
