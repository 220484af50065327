/*
 * Drives the app through its accounts page, the courier's shift button and the new-delivery form,
 * then checks both the screen and the fake backend's stored state. Each test logs in as a
 * different courier. It expires the session token to force one failing request, then restores the
 * saved token with setToken so that the same click succeeds. The shift must be started before a
 * delivery can be created. A created delivery is then looked up in the pending list as service
 * "204".
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import co.zalnonia.mensajerosapp.fragments.FragmentCuentas;
import co.zalnonia.mensajerosapp.fragments.FragmentNuevaEntrega;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.google.gson.JsonObject;

import org.junit.Test;

/** Accounts page (type 2) and deliveries: shift (type 3) and new delivery (type 4). */
public class DeliveriesTest extends AppTestCase {

    /**
     * Form fields in the order the test fills them. Index 0 is the client name, which the
     * validation loop skips because only that field is typed before the first submit.
     */
    private static final int[] FIELDS = {R.id.txtNombreCliente, R.id.txtCelularCliente, R.id.txtDireccionCliente,
            R.id.txtDescripcionOrden, R.id.txtTotalOrden};

    /**
     * Reads the courier at this index straight from the backend's JSON state rather than from the
     * app, so the assertions see what the server stored.
     */
    private JsonObject mensajero(int index) {
        return backend.state().getAsJsonArray("mensajeros").get(index).getAsJsonObject();
    }

    @Test
    public void accountsPageOfTheCourierLoads() {
        login("3002345678", "2345");
        click(R.id.btnCuentas);
        assertTrue(screen() instanceof FragmentCuentas);
        WebView web = view(R.id.webViewCuentas);
        // The page is loaded in the WebView, so the check is on the last URL the Robolectric
        // shadow recorded, not on any content.
        assertEquals(backend.url() + "backend/web/site/cuentas/2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shiftStartsAndEnds() {
        login("3003456789", "3456");
        click(R.id.btnDomicilios);
        assertEquals("INICIAR TURNO", text(R.id.btnTurno));
        // Keeps the valid token so that the shift request can be repeated once the expired-token
        // failure has been seen.
        String token = expireToken();
        click(R.id.btnTurno);
        waitFor(() -> snackbars().contains("Error, no se registro tu turno, intenta de nuevo"));
        assertEquals("INICIAR TURNO", text(R.id.btnTurno));
        // A refused request must leave the local courier's shift state at 0 as well as the button
        // label.
        assertEquals(0, DataRepository.getInstance().getMensajero().getEstadoTurno());
        RestServiceClient.getInstance().setToken(token);
        click(R.id.btnTurno);
        waitFor(() -> text(R.id.btnTurno).equals("TERMINAR TURNO"));
        // Starting the shift stores estado_turno 1 and punto_actual 1 for this courier on the
        // server. Ending it stores estado_turno 2, not 0.
        assertEquals(1, mensajero(2).get("estado_turno").getAsInt());
        assertEquals(1, mensajero(2).get("punto_actual").getAsInt());
        click(R.id.btnTurno);
        waitFor(() -> text(R.id.btnTurno).equals("INICIAR TURNO"));
        assertEquals(2, mensajero(2).get("estado_turno").getAsInt());
    }

    @Test
    public void newDeliveryNeedsShiftAndFieldsThenServerCreatesIt() {
        login("3004567890", "4567");
        click(R.id.btnDomicilios);
        click(R.id.btnNuevaEntrega);
        assertTrue(screen() instanceof FragmentNuevaEntrega);
        // Before any shift is started, the form refuses to create a delivery and says the courier
        // has no point.
        click(R.id.btnNuevaEntrega);
        waitFor(() -> snackbars().contains("Error, No se puede crear domicilios sin estar registrado en un punto"));

        click(R.id.btnDomicilios);
        click(R.id.btnTurno);
        waitFor(() -> text(R.id.btnTurno).equals("TERMINAR TURNO"));
        click(R.id.btnNuevaEntrega);
        type(R.id.txtNombreCliente, "Elena Prieto");
        click(R.id.btnNuevaEntrega);
        assertNull(((EditText) view(R.id.txtNombreCliente)).getError());
        // Only the name was typed, so each of the other four fields must carry a validation error.
        for (int i = 1; i < FIELDS.length; i++) {
            assertNotNull(((EditText) view(FIELDS[i])).getError());
        }
        type(R.id.txtCelularCliente, "3189990011");
        type(R.id.txtDireccionCliente, "Calle 45 # 22-10");
        type(R.id.txtDescripcionOrden, "2 almuerzos");
        // A thousands separator is rejected. Only the plain digits "36000" pass validation.
        type(R.id.txtTotalOrden, "36,000");
        click(R.id.btnNuevaEntrega);
        assertEquals("Valor no válido", ((EditText) view(R.id.txtTotalOrden)).getError().toString());
        type(R.id.txtTotalOrden, "36000");
        String token = expireToken();
        click(R.id.btnNuevaEntrega);
        waitFor(() -> snackbars().contains("Error, domicilio no creado, intenta de nuevo"));
        // On a failed request the form keeps what was typed. It clears every field only after the
        // "Domicilio Generado" success.
        assertEquals("36000", text(R.id.txtTotalOrden));
        RestServiceClient.getInstance().setToken(token);
        click(R.id.btnNuevaEntrega);
        waitFor(() -> snackbars().contains("Domicilio Generado"));
        for (int field : FIELDS) {
            assertEquals("", text(field));
        }

        click(R.id.btnServiciosPendientes);
        // The pending list holds 3 entries once the new one is loaded. The created service takes
        // the courier's point 1, and it sits last in the list.
        waitFor(() -> list().getAdapter().getCount() == 3);
        JsonObject creado = servicio("204");
        assertEquals(1, creado.get("punto_id").getAsInt());
        assertEquals(36000, creado.get("total").getAsInt());
        assertEquals("Elena Prieto", creado.getAsJsonObject("cliente").get("nombre").getAsString());
        assertEquals(position("204"), list().getAdapter().getCount() - 1);
    }
}
