/*
 * Walks the finish form for a service. Name, ID number and, where the SIM container is shown, the
 * ICCID are validated in that order, one error per submit. Then a signature is required before
 * sending. The ICCID comes from a scanner result. The signature is drawn by dispatching touch
 * events onto the pad. On success the service is stored as state 5 with the receiver data and
 * signature, it moves from the active to the history list, and the finishing flag and portrait
 * orientation are reset.
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import co.zalnonia.mensajerosapp.fragments.FragmentDetalleServicio;
import co.zalnonia.mensajerosapp.fragments.FragmentFinalizarServicio;
import co.zalnonia.mensajerosapp.fragments.FragmentHistorialServicios;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.google.gson.JsonObject;

import org.junit.Test;

public class FinishTest extends AppTestCase {

    /**
     * Draws one stroke: down at (10, 10), ten moves that each add 15 to x and 8 to y, and up at
     * (160, 90). Every event shares the same down time, so the pad treats them as one gesture.
     */
    private void sign() {
        View pad = view(R.id.signature_pad);
        long time = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 15, 10 + i * 8, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 160, 90, 0));
    }

    @Test
    public void finishWithScannedSimAndSignatureMovesServiceToHistory() {
        openService("102");
        click(R.id.btnFinalizar);
        assertTrue(screen() instanceof FragmentFinalizarServicio);
        assertTrue(shown(R.id.containerIccid));

        // Each submit reports only the first empty field. The name is checked before the ID
        // number, and the ID number before the ICCID.
        click(R.id.btnAceptar);
        assertNotNull(((EditText) view(R.id.txtNombre)).getError());
        type(R.id.txtNombre, "Rosa Niño");
        click(R.id.btnAceptar);
        assertNotNull(((EditText) view(R.id.txtCedula)).getError());
        type(R.id.txtCedula, "39123456");
        click(R.id.btnAceptar);
        assertNotNull(((EditText) view(R.id.txtIccid)).getError());

        click(R.id.btnIccid);
        Intent scan = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // The scan result extras are read back into the ICCID field without change.
        Intent result = new Intent().putExtra("SCAN_RESULT", "8957123400001234567").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals("8957123400001234567", text(R.id.txtIccid));

        click(R.id.btnAceptar);
        // With all fields filled but the pad empty, the form asks for a signature instead of
        // sending.
        waitFor(() -> snackbars().contains("Por favor firmar es importante para el cliente!"));
        sign();
        String token = expireToken();
        click(R.id.btnAceptar);
        waitFor(() -> snackbars().contains("Unauthorized"));
        // A refused request leaves the user on the finish form, so the same data can be sent
        // again.
        assertTrue(screen() instanceof FragmentFinalizarServicio);
        RestServiceClient.getInstance().setToken(token);
        click(R.id.btnAceptar);
        waitFor(() -> screen() instanceof FragmentHistorialServicios);
        JsonObject servicio = servicio("102");
        assertEquals(5, servicio.get("estado_servicio_id").getAsInt());
        assertEquals("Rosa Niño", servicio.get("recibe").getAsString());
        assertEquals("39123456", servicio.get("cedula_recibe").getAsString());
        assertEquals("8957123400001234567", servicio.get("iccid").getAsString());
        // The backend stores only the byte count of the signature image, and that count must be
        // above zero.
        assertTrue(servicio.get("firma_bytes").getAsInt() > 0);
        assertNotNull(DataRepository.getInstance().getServicioHistorial("102"));
        assertNull(DataRepository.getInstance().getServicioActivo("102"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(DataRepository.getInstance().isFinalizandoServicio());
    }

    @Test
    public void cancelGoesBackToDetailWithoutSimField() {
        openService("104");
        click(R.id.btnFinalizar);
        // Service 104 hides the ICCID field. Entering the form sets the finishing flag and
        // cancelling clears it.
        assertFalse(shown(R.id.containerIccid));
        assertTrue(DataRepository.getInstance().isFinalizandoServicio());
        click(R.id.btnCancelar);
        assertTrue(screen() instanceof FragmentDetalleServicio);
        assertFalse(DataRepository.getInstance().isFinalizandoServicio());
    }
}
