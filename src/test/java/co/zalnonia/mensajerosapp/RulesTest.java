/*
 * Checks rules that sit below the screens by calling the objects directly, without the UI. These
 * include how the repository merges the active list by id and clears it on an empty list, and how
 * pending lookups treat type 7 services and order codes. They also include what marking a service
 * finished does, how the adapter turns a time span into one unit, and how version strings are
 * compared.
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import co.zalnonia.mensajerosapp.adapters.ServicioAdapter;
import co.zalnonia.mensajerosapp.model.Servicio;
import co.zalnonia.mensajerosapp.util.DataRepository;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** Rules under the screens: the repository's merge and lookups, elapsed time, version comparison. */
public class RulesTest extends AppTestCase {

    /**
     * Builds a bare service with only id, type and order code set, so each test controls exactly
     * the fields the lookups read.
     */
    private static Servicio servicio(String id, int tipo, String codigo) {
        Servicio servicio = new Servicio();
        servicio.setId(id);
        servicio.setTipoServicioId(tipo);
        servicio.setCodigoPedidoCliente(codigo);
        return servicio;
    }

    @Test
    public void serviceListsMergeByIdAndClearOnlyOnEmpty() {
        DataRepository repository = DataRepository.getInstance();
        // No active list has been set yet in this test, so the getter returns null rather than an
        // empty list.
        assertNull(repository.getServiciosActivos());
        Servicio a = servicio("A", 1, null), b = servicio("B", 1, null), b2 = servicio("B", 1, null), c = servicio("C", 1, null);
        repository.setServiciosActivos(Arrays.asList(a, b));
        repository.setServiciosActivos(Arrays.asList(b2, c));
        // A second set does not replace the list. It merges by id: a is kept, b is replaced in its
        // place by b2, and c is appended.
        assertEquals(Arrays.asList(a, b2, c), new ArrayList<>(repository.getServiciosActivos()));
        repository.setServiciosActivos(Collections.<Servicio>emptyList());
        // Only an empty list clears what was stored.
        assertTrue(repository.getServiciosActivos().isEmpty());
    }

    @Test
    public void pendingLookupSkipsType7InListButFindsByIdOrOrderCode() {
        DataRepository repository = DataRepository.getInstance();
        Servicio normal = servicio("1", 1, null), ecommerce = servicio("2", 7, "ML-77");
        repository.setServiciosPendientes(Arrays.asList(normal, ecommerce));
        // The type 7 service is left out of the pending list, but getServicioPendiente still finds
        // it by its order code without regard to case.
        assertEquals(Collections.singletonList(normal), new ArrayList<>(repository.getServiciosPendientes()));
        assertSame(ecommerce, repository.getServicioPendiente("ml-77"));
        assertSame(normal, repository.getServicioPendiente("1"));
        // Removing by order code leaves the service still found by its id "2".
        repository.removeServicioPendiente("ML-77");
        assertSame(ecommerce, repository.getServicioPendiente("2"));
    }

    @Test
    public void finishingMovesCurrentServiceToHistoryInState5() {
        DataRepository repository = DataRepository.getInstance();
        Servicio current = servicio("9", 1, null);
        repository.addServicioActivo(current);
        repository.setCurrentService(current);
        // Marking the finish sets state 5 on the current service and moves it from the active list
        // to history. Setting the flag back to false does not move it back.
        repository.setServiceFinished(true);
        assertEquals(5, current.getEstadoServicioId());
        assertNull(repository.getServicioActivo("9"));
        assertSame(current, repository.getServicioHistorial("9"));
        repository.setServiceFinished(false);
        assertSame(current, repository.getServicioHistorial("9"));
    }

    @Test
    public void elapsedTimePicksOneUnit() {
        // getDateDiff reads neither constructor argument, so null is enough here.
        ServicioAdapter adapter = new ServicioAdapter(null, null);
        Date start = new Date(0);
        long minute = 60000;
        // Minutes are kept up to 99. From 100 minutes the result is whole hours (100 / 60 = 1),
        // and from 24 hours it is days. A negative span stays in minutes with its sign.
        assertEquals("99\nmin", adapter.getDateDiff(start, new Date(99 * minute)));
        assertEquals("1\nhoras", adapter.getDateDiff(start, new Date(100 * minute)));
        assertEquals("23\nhoras", adapter.getDateDiff(start, new Date(24 * 60 * minute - 1)));
        assertEquals("1\ndías", adapter.getDateDiff(start, new Date(24 * 60 * minute)));
        assertEquals("-5\nmin", adapter.getDateDiff(new Date(5 * minute), start));
    }

    @Test
    public void versionsComparePartByPart() {
        MainActivity main = new MainActivity();
        // The three checks cover a higher last part, equal versions and a higher first part.
        assertEquals(14, main.parseVersion("1.9.4"));
        assertTrue(main.actualizarVersion("1.9.4", "1.9.5"));
        assertFalse(main.actualizarVersion("1.9.4", "1.9.4"));
        assertTrue(main.actualizarVersion("1.9.4", "2.0.0"));
    }

    @Test(expected = NumberFormatException.class)
    public void versionPartThatIsNotANumberThrows() {
        // A part that is not a number makes parseVersion throw instead of being skipped.
        new MainActivity().parseVersion("1.9.beta");
    }
}
