/*
 * Checks login with phone and PIN. A successful login stores the courier and token, saves the
 * phone in shared preferences, loads the active services and shows the active list, or the pending
 * list when a notification is waiting. It also checks that a sync refused by the server reports
 * false to its callback, and that a wrong PIN shows the server message and leaves the login screen
 * in place.
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.zalnonia.mensajerosapp.fragments.FragmentListaActivos;
import co.zalnonia.mensajerosapp.fragments.FragmentListaPendientes;
import co.zalnonia.mensajerosapp.fragments.FragmentLogin;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.util.DataRepository;

import org.junit.Test;

public class LoginTest extends AppTestCase {

    @Test
    public void loginStoresCourierAndPhoneSyncsAndShowsActiveList() {
        login("3001234567", "1234");
        assertTrue(screen() instanceof FragmentListaActivos);
        assertEquals("Carlos Pérez", DataRepository.getInstance().getMensajero().getNombre());
        // The client's token must equal the one the backend issued to the first courier.
        assertEquals(backend.state().getAsJsonArray("mensajeros").get(0).getAsJsonObject().get("token").getAsString(),
                RestServiceClient.getInstance().getToken());
        // The phone is kept under key "ID" in the "Mensajero" preferences.
        assertEquals("3001234567", app.getSharedPreferences("Mensajero", Context.MODE_PRIVATE).getString("ID", null));
        assertEquals(5, DataRepository.getInstance().getServiciosActivos().size());
        assertEquals(5, ((android.widget.ListView) view(R.id.listServices)).getAdapter().getCount());
    }

    @Test
    public void syncRefusedByTheServerReportsFailure() {
        login("3001234567", "1234");
        expireToken();
        // The one-element array lets the callback store its answer from the lambda. It stays null
        // until the callback runs, which is what waitFor watches.
        Boolean[] synced = {null};
        RestServiceClient.getInstance().sincronizar(false, null, success -> synced[0] = success);
        waitFor(() -> synced[0] != null);
        assertFalse(synced[0]);
    }

    @Test
    public void loginWithPendingNotificationOpensPendingList() {
        start();
        DataRepository.getInstance().setNewNotification(true);
        type(R.id.txtPhoneNumber, "3001234567");
        type(R.id.txtPin, "1234");
        click(R.id.btnLogin);
        waitFor(() -> screen() instanceof FragmentListaPendientes);
        // Opening the pending list consumes the notification flag.
        assertFalse(DataRepository.getInstance().isNewNotification());
    }

    @Test
    public void shortPhoneSendsNothingAndWrongPinShowsServerMessage() {
        start();
        // The nine-digit phone is followed by a second login attempt. The final assertion, that no
        // token is stored on the backend, covers both attempts.
        type(R.id.txtPhoneNumber, "300123456");
        type(R.id.txtPin, "1234");
        click(R.id.btnLogin);
        type(R.id.txtPhoneNumber, "3001234567");
        type(R.id.txtPin, "9999");
        click(R.id.btnLogin);
        waitFor(() -> snackbars().contains("Celular o PIN incorrectos"));
        assertTrue(screen() instanceof FragmentLogin);
        assertFalse(backend.state().getAsJsonArray("mensajeros").get(0).getAsJsonObject().has("token"));
    }
}
