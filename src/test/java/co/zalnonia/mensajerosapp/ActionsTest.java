/*
 * Drives the courier's service actions end to end through the real screens against the stub
 * backend: accept, reject, the dependency route, pickup, delivery, returns with and without
 * causes, transfer, charge, photo upload and calls refused with an expired token. Each test logs
 * in, opens one seeded service through openService and clicks buttons only when they are shown, as
 * a user would. It then checks both the app's current service in DataRepository and the backend's
 * stored copy. A state counts as reached only when the two agree. The state numbers asserted are 1
 * pending, 2 accepted, 3 picked up, 4 delivered, 7 returned, 9 and 10 on the dependency route, 11
 * at the warehouse and 13 return finished.
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import co.zalnonia.mensajerosapp.fragments.FragmentDetalleServicio;
import co.zalnonia.mensajerosapp.fragments.FragmentFinalizarServicio;
import co.zalnonia.mensajerosapp.fragments.FragmentListaPendientes;
import co.zalnonia.mensajerosapp.model.Servicio;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;

import java.io.FileOutputStream;

public class ActionsTest extends AppTestCase {

    /**
     * Read from DataRepository on each call rather than kept in a field, so every check sees the
     * service as the latest answer left it.
     */
    private Servicio current() {
        return DataRepository.getInstance().getCurrentService();
    }

    /**
     * Clicks an action button and waits until the service has the state locally and on the server,
     * and the sync that follows has ended.
     */
    private void act(int button, int state) {
        click(button);
        // The closed dialog marks the end of the follow-up sync; checking the state alone would
        // let the next click land while that sync still runs.
        waitFor(() -> current().getEstadoServicioId() == state && !dialog().isShowing());
        // The backend's copy must hold the same state, so a change made only locally fails here.
        assertEquals(state, servicio(current().getId()).get("estado_servicio_id").getAsInt());
    }

    /** Opens the return dialog and accepts it with the reason typed. */
    private void returnWithReason(String reason) {
        click(R.id.btnDevolucion);
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText(reason);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void acceptTakesPendingServiceIntoActiveList() {
        openService("101");
        // Accepting moves pending state 1 to 2 and assigns the service on the backend to the
        // logged-in courier, id 1 in the seed.
        act(R.id.btnAceptar, 2);
        assertEquals(1, servicio("101").get("mensajero_id").getAsInt());
        assertNotNull(DataRepository.getInstance().getServicioActivo("101"));
        // The detail screen swaps its buttons: accept goes away, while pickup and call appear.
        assertFalse(shown(R.id.btnAceptar));
        assertTrue(shown(R.id.btnRecoger));
        assertTrue(shown(R.id.btnLlamar));
        waitFor(() -> snackbars().contains("Petición procesada exitosamente"));
    }

    @Test
    public void rejectAndServerRefusalGoBackToPendingList() {
        openService("108");
        // Rejecting waits for no answer: the pending list is back at once, so it is checked right
        // after the click.
        click(R.id.btnRechazar);
        assertTrue(screen() instanceof FragmentListaPendientes);
        tap("108");
        // Another courier, id 2, takes the service on the backend while the app still lists it as
        // pending.
        servicio("108").addProperty("estado_servicio_id", 2);
        servicio("108").addProperty("mensajero_id", 2);
        // The server refuses the late accept; the app returns to the list, reports the refusal and
        // keeps the local state at 1.
        click(R.id.btnAceptar);
        waitFor(() -> screen() instanceof FragmentListaPendientes);
        waitFor(() -> snackbars().contains("El servicio ya fue tomado por otro mensajero"));
        assertEquals(1, current().getEstadoServicioId());
    }

    @Test
    public void dependencyRouteThenReturnFinished() {
        openService("105");
        // Service 105 takes the dependency branch: route (9), waiting at the dependency (10), then
        // pickup (3).
        act(R.id.btnRutaDependencia, 9);
        assertTrue(shown(R.id.btnEsperaDependencia));
        act(R.id.btnEsperaDependencia, 10);
        act(R.id.btnRecoger, 3);
        assertTrue(shown(R.id.btnEntregar));
        // An empty reason is refused with a snackbar, and the state stays 3.
        returnWithReason("");
        waitFor(() -> snackbars().contains("Debe de escribir un motivo de devolución!"));
        assertEquals(3, current().getEstadoServicioId());
        // A typed reason is accepted without any cause choice: the service is returned (7), and
        // the backend stores the exact text.
        returnWithReason("Destinatario trasladado");
        waitFor(() -> current().getEstadoServicioId() == 7);
        assertEquals("Destinatario trasladado", servicio("105").get("devolucion_motivo").getAsString());
        // Finishing the return moves the service to state 13.
        act(R.id.btnDevolucionFinalizada, 13);
    }

    @Test
    public void deliverAndDeliveredToWarehouse() {
        openService("102");
        // Delivering 102 sets state 4; the active list then offers 109, whose detail screen shows
        // the warehouse button.
        act(R.id.btnEntregar, 4);
        click(R.id.btnServiciosActivos);
        tap("109");
        assertTrue(shown(R.id.btnEntregadoAlmacen));
        // Delivered to warehouse is state 11, and it unlocks the finish button.
        act(R.id.btnEntregadoAlmacen, 11);
        assertTrue(shown(R.id.btnFinalizar));
    }

    @Test
    public void returnWithCausesRefusesMissingChoices() {
        // Each attempt reopens the return dialog and looks its views up again from the latest
        // dialog, since an earlier lookup may point at an old one.
        openService("102");
        click(R.id.btnDevolucion);
        // Accepting at the cause spinner's default position 0 counts as no cause chosen.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> snackbars().contains("Debe de seleccionar una Causa de devolución!"));

        click(R.id.btnDevolucion);
        Spinner causa = dialog().findViewById(R.id.dropCausa);
        Spinner subcausa = dialog().findViewById(R.id.dropSubCausa);
        // Three cause entries, with position 0 meaning none, so the real causes sit at positions 1
        // and 2.
        assertEquals(3, causa.getAdapter().getCount());
        causa.setSelection(1);
        // Spinner selection callbacks run through the main looper, so idling lets the subcause
        // spinner refill for the chosen cause.
        idle();
        // Cause 1 brings 3 subcause entries and cause 2 brings 2; leaving the subcause at 0 gives
        // the subcause error.
        assertEquals(3, subcausa.getAdapter().getCount());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> snackbars().contains("Debe de seleccionar una SubCausa de devolución!"));

        click(R.id.btnDevolucion);
        causa = dialog().findViewById(R.id.dropCausa);
        causa.setSelection(2);
        idle();
        subcausa = dialog().findViewById(R.id.dropSubCausa);
        assertEquals(2, subcausa.getAdapter().getCount());
        // Cause and subcause chosen but no reason typed: still refused, and the state stays 3.
        subcausa.setSelection(1);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> snackbars().contains("Debe de escribir un motivo de devolución!"));
        assertEquals(3, current().getEstadoServicioId());

        click(R.id.btnDevolucion);
        ((Spinner) dialog().findViewById(R.id.dropCausa)).setSelection(2);
        idle();
        ((Spinner) dialog().findViewById(R.id.dropSubCausa)).setSelection(1);
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText("No existe");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> current().getEstadoServicioId() == 7);
        // The backend receives the ids of the chosen items, cause 2 and subcause 21, as strings,
        // not the spinner positions 2 and 1.
        assertEquals("2", servicio("102").get("devolucion_causa").getAsString());
        assertEquals("21", servicio("102").get("devolucion_subcausa").getAsString());
    }

    @Test
    public void transferToChosenPoint() {
        openService("104");
        // The points spinner is filled by an asynchronous call, so the test waits for its adapter;
        // it holds 2 entries.
        Spinner puntos = view(R.id.dropPuntos);
        waitFor(() -> puntos.getAdapter() != null);
        assertEquals(2, puntos.getAdapter().getCount());
        assertTrue(shown(R.id.pnlTransferencia));
        // Position 1 is Punto Sur; once the transfer is confirmed, the backend records its id, 2,
        // under transferido_a.
        puntos.setSelection(1);
        click(R.id.btnTransfer);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> snackbars().contains("Servicio transferido a Punto Sur"));
        assertEquals(2, servicio("104").get("transferido_a").getAsInt());
    }

    @Test
    public void chargeShowsServerMessageAndRefusesSecondCharge() {
        // Charging shows the server's message in a MaterialDialog: success the first time, a
        // refusal the second.
        openService("104");
        waitFor(() -> ((Spinner) view(R.id.dropPuntos)).getAdapter() != null);
        assertTrue(shown(R.id.btnCobrar));
        click(R.id.btnCobrar);
        waitFor(() -> dialog() instanceof MaterialDialog);
        assertEquals("Cobro del pedido PED-7001 realizado", ((MaterialDialog) dialog()).getContentView().getText().toString());
        dialog().dismiss();
        click(R.id.btnCobrar);
        // isShowing is checked too, because the dismissed first dialog stays the latest
        // MaterialDialog until a new one opens.
        waitFor(() -> dialog() instanceof MaterialDialog && dialog().isShowing());
        assertEquals("El pedido PED-7001 ya fue cobrado", ((MaterialDialog) dialog()).getContentView().getText().toString());
    }

    /** Takes a photo with the device's camera app, which writes it where the app asked. */
    private void takePhoto() throws Exception {
        click(R.id.btnTomarFoto);
        // No camera app runs under Robolectric, so the test takes the capture intent the app
        // started and plays the camera's part.
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's path is opened as a file, and a 600 by 800 bitmap compressed to JPEG at
        // quality 90 gives the upload a non-empty photo.
        try (FileOutputStream photo = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // Handing RESULT_OK back to the activity starts the app's own handling of the captured
        // photo.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void refusedCallsAreReportedAndChangeNothing() throws Exception {
        openService("104");
        waitFor(() -> ((Spinner) view(R.id.dropPuntos)).getAdapter() != null);
        // From here every call gets 401; each action must report it and leave the service as it
        // was.
        expireToken();
        click(R.id.btnTransfer);
        press(DialogInterface.BUTTON_POSITIVE);
        // The transfer error includes the HTTP reason, Unauthorized.
        waitFor(() -> snackbars().contains("Error notificando la transferencia: Unauthorized"));
        click(R.id.btnCobrar);
        // A refused charge only has to close its dialog; no message text is checked.
        waitFor(() -> !dialog().isShowing());
        takePhoto();
        waitFor(() -> snackbars().contains("ERROR: FOTO NO SUBIO!, INTENTE DE NUEVO"));
        // The failed upload leaves the service without a photo.
        assertFalse(current().getIsFoto());
        click(R.id.btnEntregar);
        waitFor(() -> snackbars().contains("Error en la petición, por favor contacte a Mensajeros ASAP o revise su conectividad"));
        // Delivery fails with the generic request error, and the service stays picked up (3).
        assertEquals(3, current().getEstadoServicioId());
        click(R.id.btnServiciosActivos);
        tap("104");
        // Reopening 104 from the active list reloads its points, and that call's 401 is reported
        // too.
        waitFor(() -> snackbars().contains("ERROR: puntos...Unauthorized"));
    }

    @Test
    public void photoIsUploadedAndUnlocksFinishForType7() throws Exception {
        // Service 103 is of type 7, where both finishing and returning require a photo first; both
        // refusals keep the detail screen open.
        openService("103");
        click(R.id.btnFinalizar);
        waitFor(() -> snackbars().contains("Debe tomar una foto para poder finalizar!"));
        click(R.id.btnDevolucion);
        waitFor(() -> snackbars().contains("Debe tomar una foto para poder generar una devolución!"));
        assertTrue(screen() instanceof FragmentDetalleServicio);

        takePhoto();
        waitFor(() -> current().getIsFoto());
        // The backend records the size of the uploaded file as foto_bytes, so a positive value
        // shows the photo arrived with content.
        assertTrue(servicio("103").get("foto_bytes").getAsInt() > 0);
        click(R.id.btnFinalizar);
        assertTrue(screen() instanceof FragmentFinalizarServicio);
    }
}
