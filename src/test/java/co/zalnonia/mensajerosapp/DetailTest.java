/*
 * Opens service details and checks the labels, the address and product lists, the dial intent and
 * which action buttons are visible. The ACTIONS table fixes a bit order, and buttons() turns
 * visibility into a 12-character string so that each state/type/user combination can be compared
 * in one assertion. parseAddress is also called directly on a new fragment to pin how an address
 * is cut after its house number, including one input that throws.
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.zalnonia.mensajerosapp.fragments.FragmentDetalleServicio;
import co.zalnonia.mensajerosapp.util.DataRepository;

import org.junit.Test;

public class DetailTest extends AppTestCase {

    /**
     * The order here defines each character position in the strings that buttons() returns.
     * Reordering it breaks every expected string in buttonsFollowStateTypeAndUser.
     */
    private static final int[] ACTIONS = {R.id.btnAceptar, R.id.btnRechazar, R.id.btnRutaDependencia,
            R.id.btnEsperaDependencia, R.id.btnRecoger, R.id.btnEntregar, R.id.btnEntregadoAlmacen, R.id.btnTomarFoto,
            R.id.btnFinalizar, R.id.btnDevolucion, R.id.btnDevolucionFinalizada, R.id.btnCobrar};

    /**
     * Joins the text of every child of a container, each followed by '|', so a whole list can be
     * checked with one string. This assumes that every child is a TextView.
     */
    private String texts(int containerId) {
        LinearLayout container = view(containerId);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            texts.append(((TextView) container.getChildAt(i)).getText()).append('|');
        }
        return texts.toString();
    }

    /** The action buttons shown, as a string of 0 and 1 in the order of ACTIONS. */
    private String buttons() {
        StringBuilder shown = new StringBuilder();
        for (int id : ACTIONS) shown.append(shown(id) ? '1' : '0');
        return shown.toString();
    }

    @Test
    public void detailShowsServiceClientProductsAndCallsClient() {
        openService("103");
        assertTrue(screen() instanceof FragmentDetalleServicio);
        assertEquals("E-COMMERCE", text(R.id.txtDetalleTipoServicio));
        assertEquals("PAQUETE DE TIENDA EN LÍNEA", text(R.id.txtDescripcionTipoServicio));
        assertEquals("2026-12-03 10:15:00", text(R.id.txtDetalleFechaRecogida));
        assertEquals("Laura Méndez/3157778899", text(R.id.txtDetalleCliente));
        assertEquals("Pedido tienda en línea", text(R.id.txtDetalleDescripcion));
        // The distance text is filled in even though its layout is hidden.
        assertEquals("11.4 Kms", text(R.id.txtDetalleDistancia));
        assertEquals("IDA Y VUELTA: No", text(R.id.txtDetalleIdaVuelta));
        assertFalse(shown(R.id.linearDistancia));
        // The addresses are numbered from 1 in the order they are shown.
        assertEquals("1.BODEGA CENTRAL CALLE 13 # 68-40|2.CALLE 80 # 15-20 APTO 301|", texts(R.id.direccionesContanier));
        assertTrue(shown(R.id.layoutProductos));
        assertEquals("2 x Camiseta talla M|1 x Gorra azul|", texts(R.id.layoutProductos));
        click(R.id.btnLlamar);
        // Calling the client is checked through the next started activity: ACTION_DIAL with a tel:
        // URI built from the client phone.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:3157778899", dial.getData().toString());
    }

    @Test
    public void pendingServiceShortensFirstAddressAndHidesClient() {
        openService("101");
        // For this pending service, the first address is cut after the house number and the second
        // address is kept whole. The client name and call button stay hidden.
        assertEquals("1.CALLE 10 # 20|2.CARRERA 45 # 12-08|", texts(R.id.direccionesContanier));
        assertEquals("", text(R.id.txtDetalleCliente));
        assertFalse(shown(R.id.btnLlamar));
        assertFalse(shown(R.id.layoutProductos));
    }

    @Test
    public void buttonsFollowStateTypeAndUser() {
        openService("102");
        // state, type, user -> buttons in the order of ACTIONS
        Object[][] cases = {
                {1, 1, 500, "110000000000"}, {2, 1, 500, "000011011000"}, {3, 11, 700, "000011011100"},
                {5, 1, 500, "000000000000"}, {7, 1, 500, "000000000000"},
                {2, 1, 8194, "001000000000"}, {9, 1, 8194, "000100000000"}, {10, 1, 8194, "000010000000"},
                {3, 1, 8194, "000001000100"}, {4, 1, 8194, "000000001000"}, {12, 1, 8194, "000000100000"},
                {11, 1, 8194, "000000001000"}, {7, 1, 8194, "000000000010"}};
        // Each row overwrites state, type and user on the shared current service, then re-runs
        // estadosAcciones on the same fragment. For example, {2, 1, 500} gives "000011011000":
        // Recoger, Entregar, TomarFoto and Finalizar are shown (positions 4, 5, 7 and 8) and all
        // others are hidden.
        for (Object[] c : cases) {
            DataRepository.getInstance().getCurrentService().setEstadoServicioId((Integer) c[0]);
            DataRepository.getInstance().getCurrentService().setTipoServicioId((Integer) c[1]);
            DataRepository.getInstance().getCurrentService().setUserId((Integer) c[2]);
            ((FragmentDetalleServicio) screen()).estadosAcciones();
            // The message names the state and user so that a failing row can be identified.
            assertEquals("state " + c[0] + " user " + c[2], c[3], buttons());
        }
    }

    @Test
    public void parseAddressCutsAfterTheHouseNumber() {
        FragmentDetalleServicio detalle = new FragmentDetalleServicio();
        // The cut keeps the number right after '#' or NO, and drops the rest after '-' or a space.
        // "CALLE 10 # 20-30" and "CALLE 10 # 20 30" both give "CALLE 10 # 20", and an address with
        // no such marker comes back unchanged.
        assertEquals("CALLE 10 # 20", detalle.parseAddress("CALLE 10 # 20-30"));
        assertEquals("CALLE 10 # 20", detalle.parseAddress("CALLE 10 # 20 30"));
        assertEquals("CL 8 #45", detalle.parseAddress("CL 8 #45 10"));
        assertEquals("CRA 5 NO 12", detalle.parseAddress("CRA 5 NO 12 40"));
        assertEquals("CRA 5 NO. 12", detalle.parseAddress("CRA 5 NO. 12 40"));
        assertEquals("AV ROJAS", detalle.parseAddress("AV ROJAS"));
    }

    @Test(expected = StringIndexOutOfBoundsException.class)
    public void parseAddressThrowsWhenTheNumberIsTooShort() {
        // A single digit after '#' makes parseAddress throw, and this test holds it to that
        // current behaviour.
        new FragmentDetalleServicio().parseAddress("CALLE 10 # 2");
    }
}
