/*
 * Hosts every screen of the app inside one activity, swapping fragments into the main content area
 * and keeping the current-screen record, the menu and a started flag in the FragmentsHolder
 * singleton while session and version state live in DataRepository. On creation it asks for
 * location permissions and, once foreground location is allowed, starts a foreground location
 * service plus location tracking. Each resume chooses the screen to show: service history right
 * after a service finishes, the PIN login when no courier is logged in, otherwise the last
 * recorded fragment. After login a sync through RestServiceClient decides between the pending and
 * active lists, and activity results are passed on to the recorded fragment.
 */
package co.zalnonia.mensajerosapp;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import co.zalnonia.mensajerosapp.fragments.FragmentDomicilios;
import co.zalnonia.mensajerosapp.fragments.FragmentFinalizarServicio;
import co.zalnonia.mensajerosapp.fragments.FragmentHistorialServicios;
import co.zalnonia.mensajerosapp.fragments.FragmentInterface;
import co.zalnonia.mensajerosapp.fragments.FragmentListaActivos;
import co.zalnonia.mensajerosapp.fragments.FragmentListaPendientes;
import co.zalnonia.mensajerosapp.fragments.FragmentLogin;
import co.zalnonia.mensajerosapp.fragments.FragmentTopMenu;
import co.zalnonia.mensajerosapp.gps.LocationForegroundService;
import co.zalnonia.mensajerosapp.gps.LocationHelper;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.util.DataRepository;
import co.zalnonia.mensajerosapp.util.FragmentsHolder;
import co.zalnonia.mensajerosapp.util.PermissionsManager;

import com.google.android.material.snackbar.Snackbar;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements FragmentInterface {

    /**
     * Holds the orientation last requested; onCreate applies it, and rotateLandscape and
     * rotatePortrait update it with each new request.
     */
    private int currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Calls no super, so the system back key never pops the back stack or closes the activity;
     * screens change only through swap and showPinScreen.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(currentScreenOrientation);
        //PERMISOS
        FragmentsHolder.getInstance(this).setActivityStarted(true);
        // The REST client is handed this activity as its context before any sync started from
        // here, such as the one in onUserValidated.
        RestServiceClient.getInstance().setContext(this);
        // The version from getVersion is stored here and again on every resume, so DataRepository
        // holds it from creation onward.
        DataRepository.getInstance().setVersion(this.getVersion());
        // Kept final so the anonymous permission handler below can anchor its snackbar to the root
        // content view.
        final View parentLayout = findViewById(android.R.id.content);

        String[] permisos = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        // ACCESS_BACKGROUND_LOCATION exists from Android 10 (Q), and only there may it be asked
        // with the others: from Android 11 a request that combines them is ignored whole.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            permisos = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }

        // The two nulls pass no rationale text and no extra options; the handler decides whether
        // tracking starts.
        Permissions.check(this/*context*/, permisos, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                startService();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // A denial list holding only background location means both foreground permissions
                // were granted, so tracking still starts. For example, on Android 10 with coarse
                // and fine granted and background refused, the list is that one entry, its size is
                // 1, and startService runs. The snackbar is shown after every denial either way.
                if(deniedPermissions != null && deniedPermissions.size() == 1 && deniedPermissions.get(0).equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                    startService();
                }
                Snackbar.make(parentLayout, "Para usar esta aplicación debes de permitir usar el GPS!", Snackbar.LENGTH_LONG).show();
            }
        });

    }

    /**
     * ContextCompat uses startForegroundService from Android 8 on and plain startService below it;
     * tracking is then started on the application context, so it is not tied to this activity
     * instance.
     */
    public void startService() {
        //iniciando servicio de ubicacion Foreground Service
        Intent serviceIntent = new Intent(this, LocationForegroundService.class);
        serviceIntent.putExtra("inputExtra", "Location Foreground Service");
        ContextCompat.startForegroundService(this, serviceIntent);
        LocationHelper.getInstance(getApplicationContext()).startTracking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause and set again at the top of onPostResume.
        FragmentsHolder.getInstance(this).setActivityStarted(false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        FragmentsHolder.getInstance(this).setActivityStarted(true);
        DataRepository.getInstance().setVersion(this.getVersion());
        // Checked first, so a just-finished service sends the user to history even when another
        // screen was recorded as current.
        if (DataRepository.getInstance().isServiceFinished()) {
            //si el servicio se acaba de finalizar, mandar a historial de servicios
            DataRepository.getInstance().setServiceFinished(false);
            swap(FragmentHistorialServicios.class, true);
        } else if (FragmentsHolder.getInstance(this).isActivityStarted() && !DataRepository.getInstance().isMensajeroLoggued()) {
            showPinScreen();
        } else {
            //mostrar el ultimo fragmento abierto
            Class classFragment = FragmentsHolder.getInstance(this).getCurrentFragment();
            // Stays null until swap has recorded a screen, such as on first launch before login,
            // so that case also lands on the PIN screen.
            if (classFragment != null) {
                swap(classFragment, false);
            } else {
                showPinScreen();
            }
        }
        // Cleared once the choice is made; onCreate and the top of this method are the only places
        // here that set it back to true.
        FragmentsHolder.getInstance(this).setActivityStarted(false);
    }

    @Override
    public Fragment getFragment(Class fragmentClass) {
        // Returns whatever FragmentsHolder holds for the class; swap treats a null result as
        // nothing to show.
        return FragmentsHolder.getInstance(this).getFragment(fragmentClass);
    }

    @Override
    public Class getCurrentOpenFragment() {
        return FragmentsHolder.getInstance(this).getCurrentFragment();
    }

    @Override
    public void swap(Class fragmentClass, boolean backStack) {

        // Undoes showPinScreen, which hides the action bar and shows the logo.
        if (getSupportActionBar() != null && !getSupportActionBar().isShowing()) {
            getSupportActionBar().show();
        }

        findViewById(R.id.logo).setVisibility(View.GONE);

        // Menu setup and the GPS prompt run on every swap, even when the fragment lookup below
        // returns null.
        FragmentsHolder.getInstance(this).setupMenu();

        PermissionsManager.getInstance(this).displayPromptForEnablingGPS();

        Fragment fragment = FragmentsHolder.getInstance(this).getFragment(fragmentClass);

        // A class that FragmentsHolder has no fragment for leaves both the content and the
        // recorded current screen unchanged.
        if (fragment != null) {
            // Recorded before the commit, so onPostResume and onActivityResult see the new screen
            // even before the transaction has run.
            FragmentsHolder.getInstance(this).setCurrentFragment(fragmentClass);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.mainContent, fragment);
            // An entry is pushed either way: named after the class's simple name when backStack is
            // true, unnamed otherwise.
            if (backStack) {
                ft.addToBackStack(fragmentClass.getSimpleName());
            } else {
                ft.addToBackStack(null);
            }
            // commit only schedules the transaction; the replacement happens later on the main
            // thread.
            ft.commit();
            // The top menu, when present, marks the option for the screen just shown.
            FragmentTopMenu menu = (FragmentTopMenu) FragmentsHolder.getInstance(this).getFragment(FragmentTopMenu.class);
            if (menu != null) {
                menu.setSelectedOption(fragmentClass);
            }
        }
    }

    @Override
    public void showPinScreen() {
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
        findViewById(R.id.logo).setVisibility(View.VISIBLE);
        findViewById(R.id.menu).setVisibility(View.GONE);
        Fragment frgPin = FragmentsHolder.getInstance(this).getFragment(FragmentLogin.class);
        FragmentManager fragmentManager = getFragmentManager();
        // Unlike swap, this leaves the recorded current screen as it was and pushes no back stack
        // entry. The login fragment is tagged with its simple class name and must not be null,
        // since getClass is called on it.
        fragmentManager.beginTransaction().replace(R.id.mainContent, frgPin, frgPin.getClass().getSimpleName()).commit();
    }

    @Override
    public void rotateLandscape() {
        // The field and the request are updated together so the field always matches what was last
        // asked for.
        currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void rotatePortrait() {
        currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onUserValidated() {
        // The menu hidden by showPinScreen is shown again only when the sync answers true. A
        // pending notification flag sends the user to the pending list and is cleared; otherwise
        // the active list opens. A false response changes nothing, so the login screen stays.
        RestServiceClient.getInstance().sincronizar(true, "Sincronizando.. por favor espere...", new RestServiceClient.Callback() {
            @Override
            public void onResponse(boolean response) {
                if (response) {
                    findViewById(R.id.menu).setVisibility(View.VISIBLE);
                    if (DataRepository.getInstance().isNewNotification()) {
                        DataRepository.getInstance().setNewNotification(false);
                        swap(FragmentListaPendientes.class, true);
                    } else {
                        swap(FragmentListaActivos.class, true);
                    }
                }
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, which
     * is mapped to false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionsManager.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Every checked permission starts as granted, so only those this result reports as
                // denied fail the check. If the request was interrupted, Android delivers empty
                // arrays, the loop does nothing, and no message is shown.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);

                // permissions and grantResults are parallel arrays of equal length from the
                // system. For example, CAMERA reported as PERMISSION_DENIED (-1) overwrites its
                // default and leads to the snackbar and toast.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check that all requested permissions were granted
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Snackbar.make(findViewById(R.id.mainApp), "Algunos permisos fueron negados, por favor habilite los permisos solicitados", Snackbar.LENGTH_LONG).show();
                    Toast.makeText(this, "Algunos permisos fueron negados, por favor habilite los permisos solicitados", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                // Any other request code is left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result is forwarded only to the screen currently recorded as open, compared by class
        // name. Other screens, or none yet as on the PIN screen, get nothing beyond the super call.
        Class classFragment = FragmentsHolder.getInstance(MainActivity.this).getCurrentFragment();

        if (classFragment == null) {
            // No screen has been swapped in yet, so there is none to forward to.
        } else if (classFragment.getName().equals(FragmentListaPendientes.class.getName())) {
            // The cast holds because the recorded class name matched this type just above.
            FragmentListaPendientes fragment = (FragmentListaPendientes) getFragment(FragmentListaPendientes.class);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (classFragment.getName().equals(FragmentListaActivos.class.getName())) {
            FragmentListaActivos fragment = (FragmentListaActivos) getFragment(FragmentListaActivos.class);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (classFragment.getName().equals(FragmentDomicilios.class.getName())) {
            FragmentDomicilios fragment = (FragmentDomicilios) getFragment(FragmentDomicilios.class);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (classFragment.getName().equals(FragmentFinalizarServicio.class.getName())) {
            FragmentFinalizarServicio fragment = (FragmentFinalizarServicio) getFragment(FragmentFinalizarServicio.class);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        // The superclass is called after forwarding in every branch, including when nothing was
        // forwarded.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Example: "1.9.4" against "1.10". At part 0 both give 1, so the loop goes on; at part 1 they
     * give 9 and 10, the loop stops, and 10 > 9 returns true. "1.9" against "1.9.0" compares 1
     * with 1, 9 with 9, then 0 with 0, and returns false. Null strings are not accepted, since
     * split is called on both.
     */
    public boolean actualizarVersion(String versionInstalada, String versionWeb){
        int valInstalada = 0;
        int valWebInstalada = 0;
        String partesInstalada[] = versionInstalada.split("\\.");
        String partesWeb[] = versionWeb.split("\\.");
        // Parts are compared place by place, a missing part counting as 0, up to the first that
        // differs.
        for (int i = 0; valInstalada == valWebInstalada && i < Math.max(partesInstalada.length, partesWeb.length); i++) {
            valInstalada = i < partesInstalada.length ? parseVersion(partesInstalada[i]) : 0;
            valWebInstalada = i < partesWeb.length ? parseVersion(partesWeb[i]) : 0;
        }
        // This is true only when that part is strictly greater on the web, so equal versions mean
        // no update.
        if(valWebInstalada > valInstalada){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Dot-separated parts are summed: "1.9.4" gives 1 + 9 + 4 = 14, and a single part gives its own
     * value, as actualizarVersion uses it. A part that is not an integer throws
     * NumberFormatException.
     */
    public int parseVersion(String versionString){
        int conta = 0;
        String ips[] = versionString.split("\\.");
        for (int i = 0; i < ips.length; i++) {
            // Empty parts from doubled dots, as in "1..2", reach Integer.valueOf and throw, while
            // trailing empty parts are dropped by split, so "1.2." gives 3.
            conta += Integer.valueOf(ips[i]);
        }
        return conta;
    }

    public String getVersion(){
        // A fixed string that onCreate and onPostResume store in DataRepository, written in the
        // dotted form that actualizarVersion compares.
        return "1.9.4";
    }

}
