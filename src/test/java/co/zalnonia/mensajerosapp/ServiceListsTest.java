/*
 * Checks what the service lists show after login: the active list's row texts, state badge colour,
 * elapsed time and address block, the address reset when a row view is reused, pull-to-refresh in
 * the history list, and the pending list's resync and tap-to-detail. Service data is changed
 * through servicio(id) before the screen syncs, and rows are read through the AppTestCase helpers
 * row, position and list.
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.zalnonia.mensajerosapp.adapters.ServicioAdapter;
import co.zalnonia.mensajerosapp.fragments.FragmentDetalleServicio;
import co.zalnonia.mensajerosapp.fragments.FragmentHistorialServicios;
import co.zalnonia.mensajerosapp.fragments.FragmentListaPendientes;
import co.zalnonia.mensajerosapp.util.DataRepository;

import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ServiceListsTest extends AppTestCase {

    private String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void activeRowsShowTypeDateStateBadgeAndElapsedTime() {
        // A pickup in the noon hour, on a 24-hour clock
        Calendar noon = Calendar.getInstance();
        // Before noon this moves to yesterday, so the pickup is never in the future: at 09:30 it
        // becomes yesterday 12:00:00, and at 15:00 it becomes today 12:00:00.
        if (noon.get(Calendar.HOUR_OF_DAY) < 12) noon.add(Calendar.DATE, -1);
        noon.set(noon.get(Calendar.YEAR), noon.get(Calendar.MONTH), noon.get(Calendar.DATE), 12, 0, 0);
        // The string written below drops milliseconds, so they are cleared here to keep
        // noon.getTime() equal to the time the app reads back from that string.
        noon.set(Calendar.MILLISECOND, 0);
        servicio("104").addProperty("fecha_recogida", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(noon.getTime()));
        login("3001234567", "1234");
        // The expected text comes from the adapter's own getDateDiff against the current time,
        // because the elapsed value depends on when the test runs.
        assertEquals(new ServicioAdapter(null, null).getDateDiff(noon.getTime(), new Date()),
                rowText(row(position("104")), R.id.txtTiempoServicio));
        View row = row(position("102"));
        assertEquals("Recaudo", rowText(row, R.id.txtTipoServicio));
        assertEquals("2026-12-02 09:00:00", rowText(row, R.id.txtFechaServicio));
        assertEquals("KIT DE SIM PARA ACTIVAR", rowText(row, R.id.txtDescripcion));
        assertEquals("Recogido", rowText(row, R.id.txtEstadoServicio));
        // For a date this far from now, the elapsed text is split by a line break and ends in the
        // day unit.
        assertTrue(rowText(row, R.id.txtTiempoServicio).endsWith("\ndías"));
        assertEquals(Color.parseColor("#8E24AA"),
                ((GradientDrawable) row.findViewById(R.id.badge).getBackground()).getColor().getDefaultColor());
        assertEquals(View.GONE, row.findViewById(R.id.llDireccion).getVisibility());
    }

    @Test
    public void ecommerceRowShowsOrderCodeAndLastDeliveryAddress() {
        login("3001234567", "1234");
        View row = row(position("103"));
        assertEquals("ML-5001", rowText(row, R.id.txtDescripcion));
        assertEquals("Calle 80 # 15-20 Apto 301", rowText(row, R.id.txtDireccion));
        assertEquals(View.VISIBLE, row.findViewById(R.id.llDireccion).getVisibility());
        // Passing the 103 row, whose address block is visible, as the convert view for 102 checks
        // that the adapter sets llDireccion back to GONE instead of keeping the old visibility.
        View recycled = list().getAdapter().getView(position("102"), row, list());
        assertEquals(View.GONE, recycled.findViewById(R.id.llDireccion).getVisibility());
    }

    @Test
    public void pullToRefreshSyncsAgain() throws Exception {
        login("3001234567", "1234");
        click(R.id.btnHistorialServicios);
        assertTrue(screen() instanceof FragmentHistorialServicios);
        assertEquals(2, list().getAdapter().getCount());
        servicio("105").addProperty("estado_servicio_id", 5);
        SwipeRefreshLayout swipe = view(R.id.activity_main_swipe_refresh_layout);
        // The spinner is turned on first, so the check after the wait shows that the refresh
        // turned it off.
        swipe.setRefreshing(true);
        // The listener that the screen registered is read from the private mListener field and
        // called directly, in place of a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The sync finishes asynchronously, so the test polls until state 5 has moved 105 into the
        // history.
        waitFor(() -> list().getAdapter().getCount() == 3);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void pendingListSyncsOnResumeAndTapOpensDetail() {
        login("3001234567", "1234");
        // The description is changed after login, so only a sync when the pending screen opens can
        // bring it into the row, shown there in upper case.
        servicio("101").addProperty("descripcion", "Cambiado en el servidor");
        click(R.id.btnServiciosPendientes);
        assertTrue(screen() instanceof FragmentListaPendientes);
        waitFor(() -> rowText(row(position("101")), R.id.txtDescripcion).equals("CAMBIADO EN EL SERVIDOR"));
        // type 7 services stay out of the pending list
        assertEquals(2, list().getAdapter().getCount());
        tap("108");
        assertTrue(screen() instanceof FragmentDetalleServicio);
        assertEquals("108", DataRepository.getInstance().getCurrentService().getId());
    }
}
