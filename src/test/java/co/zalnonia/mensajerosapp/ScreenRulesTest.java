/*
 * Checks activity rules that do not belong to one screen. A disabled GPS provider shows a prompt
 * on screen change. The service detail asks for missing permissions with request code 124 and
 * reports a denial. Resuming shows history once after a finish, then the last screen, or the PIN
 * screen when logged out. Input before login is ignored, and the rotate calls set the requested
 * orientation.
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import co.zalnonia.mensajerosapp.fragments.FragmentCreditos;
import co.zalnonia.mensajerosapp.fragments.FragmentHistorialServicios;
import co.zalnonia.mensajerosapp.fragments.FragmentListaActivos;
import co.zalnonia.mensajerosapp.fragments.FragmentLogin;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The GPS prompt, permission requests and results, resume rules and orientation. */
public class ScreenRulesTest extends AppTestCase {

    /**
     * Reads the text of the standard message view in the latest dialog.
     */
    private String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void gpsPromptOnScreenChangeOpensSettingsOrGoesToPinScreen() {
        login("3001234567", "1234");
        // GPS is turned off after login, so only the next screen change triggers the prompt.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(R.id.btnHistorialServicios);
        assertEquals("Debe de activar el GPS para usar la aplicación", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        click(R.id.btnServiciosPendientes);
        // Refusing to enable GPS sends the user to the login screen and hides the menu and the
        // action bar.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen() instanceof FragmentLogin);
        assertEquals(View.GONE, view(R.id.menu).getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void detailExplainsMissingPermissionsRequestsThemWith124AndReportsDenial() {
        openService("102");
        // The dialog lists the missing permissions in the same order as the request that follows.
        assertEquals("You need to grant access to Llamadas, Acceso a los Archivos, Acceso a leer Archivos, Acceso a la camara",
                dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(request.requestedPermissions));

        // A granted result shows no toast. One denied permission in a later result is enough to
        // show the denial toast.
        activity.onRequestPermissionsResult(124, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getLatestToast());
        activity.onRequestPermissionsResult(124, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Algunos permisos fueron negados, por favor habilite los permisos solicitados",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumeShowsHistoryOnceAfterFinishingElseLastScreenOrPin() {
        login("3001234567", "1234");
        DataRepository.getInstance().setCurrentService(DataRepository.getInstance().getServicioActivo("102"));
        DataRepository.getInstance().setServiceFinished(true);
        // Pausing and resuming triggers the resume rule. The loop must be idled before the screen
        // is checked.
        controller.pause().resume();
        idle();
        assertTrue(screen() instanceof FragmentHistorialServicios);
        // The history screen is shown only once, because resume clears the finished flag.
        assertFalse(DataRepository.getInstance().isServiceFinished());

        click(R.id.btnServiciosActivos);
        controller.pause().resume();
        idle();
        assertTrue(screen() instanceof FragmentListaActivos);

        // Once logged out, resume shows the login screen whatever screen was last shown.
        DataRepository.getInstance().setMensajeroLoggued(false);
        controller.pause().resume();
        idle();
        assertTrue(screen() instanceof FragmentLogin);
    }

    @Test
    public void resultOrProfileBeforeLoginStayOnPinScreen() {
        start();
        // A cancelled scanner result and a swap to the credits screen both arrive before login,
        // and neither may leave the login screen.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        activity.swap(FragmentCreditos.class, true);
        idle();
        assertTrue(screen() instanceof FragmentLogin);
    }

    @Test
    public void rotationSetsRequestedOrientation() {
        start();
        // The activity starts in portrait. Each rotate call sets the matching requested
        // orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.rotateLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.rotatePortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
