/*
 * Covers the code box on the active and pending lists for an e-commerce courier. The box accepts a
 * typed code, or an empty box starts the scanner. On the active list a known code opens that
 * service's detail. On the pending list a code adds the package to the courier's route, which the
 * backend state records as state 2 and the courier's id. Scan results are fed back through the
 * Robolectric activity shadow in the format the barcode scanner returns.
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import co.zalnonia.mensajerosapp.fragments.FragmentDetalleServicio;
import co.zalnonia.mensajerosapp.fragments.FragmentListaActivos;
import co.zalnonia.mensajerosapp.util.DataRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** E-commerce couriers (type 2) find packages among their services and add packages to their route. */
public class EcommerceTest extends AppTestCase {

    /**
     * Answers the scanner activity that was last started for a result with RESULT_OK and a
     * SCAN_RESULT extra, then lets the main looper run so the activity handles it. Peeking leaves
     * that start in place, so later scans can reuse it.
     */
    private void scan(String contents) {
        Intent scan = shadowOf(activity).peekNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        idle();
    }

    /**
     * Reads the state of a service from the backend's stored data, not from the app.
     */
    private int estado(String id) {
        return servicio(id).get("estado_servicio_id").getAsInt();
    }

    @Test
    public void activeListFindsPackageByTypedOrScannedCode() {
        login("3002345678", "2345");
        assertTrue(shown(R.id.paqueteEcommerce));
        assertEquals("Buscar Paquete", text(R.id.btnAgregarProducto));
        type(R.id.txtCodigo, "999");
        click(R.id.btnAgregarProducto);
        waitFor(() -> snackbars().contains("Paquete no existe en el sistema"));
        type(R.id.txtCodigo, "201");
        click(R.id.btnAgregarProducto);
        assertTrue(screen() instanceof FragmentDetalleServicio);
        assertEquals("201", DataRepository.getInstance().getCurrentService().getId());

        click(R.id.btnServiciosActivos);
        assertTrue(screen() instanceof FragmentListaActivos);
        // Clearing the current service first proves that the scan, not the earlier typed code,
        // selected service "201".
        DataRepository.getInstance().setCurrentService(null);
        type(R.id.txtCodigo, "");
        click(R.id.btnAgregarProducto);
        scan("201");
        assertTrue(screen() instanceof FragmentDetalleServicio);
        assertEquals("201", DataRepository.getInstance().getCurrentService().getId());
    }

    @Test
    public void pendingListAddsPackageToRouteByTypedIdOrScannedQr() {
        login("3002345678", "2345");
        click(R.id.btnServiciosPendientes);
        assertEquals("Agregar a mi ruta", text(R.id.btnAgregarProducto));
        type(R.id.txtCodigo, "ML-9002");
        click(R.id.btnAgregarProducto);
        // Adding by order code "ML-9002" puts service 202 in state 2 and assigns it to courier 2
        // on the server.
        waitFor(() -> estado("202") == 2);
        assertEquals(2, servicio("202").get("mensajero_id").getAsInt());
        waitFor(() -> snackbars().contains("Paquete agregado"));

        type(R.id.txtCodigo, "");
        click(R.id.btnAgregarProducto);
        // A QR code carrying JSON is read by its "id" field. Extra fields such as sender_id do not
        // stop the match.
        scan("{\"id\":\"ML-9003\",\"sender_id\":77}");
        waitFor(() -> snackbars().contains("Paquete ML-9003 agregado a tu ruta"));
        assertEquals(2, estado("203"));
    }

    @Test
    public void pendingListReportsUnknownIdUnreadableCodeAndRefusedCall() {
        login("3002345678", "2345");
        click(R.id.btnServiciosPendientes);
        type(R.id.txtCodigo, "ML-0000");
        click(R.id.btnAgregarProducto);
        waitFor(() -> snackbars().contains("El paquete ML-0000 no está disponible"));
        assertFalse(snackbars().contains("Paquete agregado"));

        type(R.id.txtCodigo, "");
        click(R.id.btnAgregarProducto);
        // A plain barcode number is not a JSON QR code, so it is rejected with a toast and no
        // request is sent.
        scan("7701234567890");
        assertEquals("Código no válido", ShadowToast.getTextOfLatestToast());
        expireToken();
        // Service 203 stays in state 1 when the server refuses the call because the token has
        // expired.
        scan("{\"id\":\"ML-9003\"}");
        waitFor(() -> snackbars().contains("Error, no se agrego el paquete, intenta de nuevo"));
        assertEquals(1, estado("203"));
    }
}
