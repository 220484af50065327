/*
 * Covers the profile screen: the credit balance and its transaction rows, the credit request
 * dialog with its range checks, the courier popup, and the connected toggle. request() drives the
 * dialog the same way for each amount, finding its input by searching the dialog's view tree. The
 * last test destroys the activity while the backend still holds the request. This checks that a
 * reply arriving with no activity still records the credit change.
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.zalnonia.mensajerosapp.util.DataRepository;

import com.google.gson.JsonObject;

import org.junit.Test;

public class ProfileTest extends AppTestCase {

    /**
     * Depth-first search that returns the first EditText under the view, or null when none exists.
     * The dialog's input has no id the test can look up.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Each call opens a new dialog from the credits button, so the checks can repeat.
     */
    private void request(String amount) {
        click(R.id.btnSolicitarCreditos);
        editText(dialog().getWindow().getDecorView()).setText(amount);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void creditsShowBalanceAndTransactionsAndRequestsAreChecked() {
        login("3001234567", "1234");
        click(R.id.btnPerfil);
        waitFor(() -> text(R.id.txtCreditos).equals("85,000"));
        LinearLayout rows = view(R.id.transaccionesContainer);
        assertEquals(2, rows.getChildCount());
        // Rows show the newest transaction first, with its value and the total before it.
        assertEquals("2026-11-30 16:20:00", ((TextView) rows.getChildAt(0).findViewById(R.id.txtFechaCredito)).getText());
        assertEquals("$20,000", ((TextView) rows.getChildAt(0).findViewById(R.id.txtValorServicioMensajero)).getText());
        assertEquals("73,000", ((TextView) rows.getChildAt(0).findViewById(R.id.txtTotalCreditoAnterior)).getText());

        // An empty amount reports a request of 0 credits, while "0" itself gets the
        // negative-amount message. 90000 exceeds the 85,000 balance. The accepted 5000 brings the
        // stored credits to 80000.
        request("");
        waitFor(() -> snackbars().contains("No puedes solicitar 0 creditos!"));
        request("0");
        waitFor(() -> snackbars().contains("Ups! No deberias de solicitar una cantidad de creditos negativa!"));
        request("90000");
        waitFor(() -> snackbars().contains("No puedes solicitar más creditos de los disponibles!"));
        request("5000");
        waitFor(() -> snackbars().contains("Solicitud de 5000 créditos registrada"));
        assertEquals(80000, backend.state().getAsJsonObject("creditos").getAsJsonObject("1").get("creditos").getAsInt());
    }

    @Test
    public void profilePopupShowsCourierWithPhotoAndToggleSendsConnected() {
        login("3001234567", "1234");
        click(R.id.btnPerfil);
        click(R.id.btnVerPerfil);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View profile = popup.getContentView();
        assertEquals("Carlos Pérez", ((TextView) profile.findViewById(R.id.txtNombreMensajero)).getText());
        assertEquals("1020304050", ((TextView) profile.findViewById(R.id.txtIdentificacionMensajero)).getText());
        assertEquals("3001234567", ((TextView) profile.findViewById(R.id.txtNumeroCelular)).getText());
        assertEquals("ABC12D", ((TextView) profile.findViewById(R.id.txtPlacaMoto)).getText());
        // The photo loads asynchronously, so the test waits for a drawable instead of asserting at
        // once.
        waitFor(() -> ((ImageView) profile.findViewById(R.id.imgFoto)).getDrawable() != null);
        profile.findViewById(R.id.btnCerrarPerfil).performClick();
        assertFalse(popup.isShowing());

        ToggleButton toggle = view(R.id.togglebutton);
        // The courier starts connected. One click sends conectado 0, and both the repository and
        // the backend must reflect it.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        JsonObject mensajero = backend.state().getAsJsonArray("mensajeros").get(0).getAsJsonObject();
        waitFor(() -> DataRepository.getInstance().getMensajero().getConectado() == 0);
        assertEquals(0, mensajero.get("conectado").getAsInt());

        expireToken();
        // With the token expired, the second click fails and the local value stays at 0.
        toggle.performClick();
        waitFor(() -> snackbars().contains("Error, no se conecto al mensajero, intenta de nuevo"));
        assertEquals(0, DataRepository.getInstance().getMensajero().getConectado());
    }

    /** The answer comes after the activity is gone, as when the system recreates it. */
    @Test
    public void creditRequestAnsweredAfterTheActivityIsGone() {
        login("3001234567", "1234");
        click(R.id.btnPerfil);
        waitFor(() -> text(R.id.txtCreditos).equals("85,000"));
        // The backend answers only once it is let go, after the activity is destroyed
        synchronized (backend) {
            request("5000");
            controller.pause().stop().destroy();
            // After destroy, the controller is set to null so the destroyed activity is not driven
            // again.
            controller = null;
        }
        waitFor(() -> backend.state().getAsJsonObject("creditos").getAsJsonObject("1").get("creditos").getAsInt() == 80000);
    }
}
