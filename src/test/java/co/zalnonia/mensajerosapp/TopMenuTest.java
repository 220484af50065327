/*
 * Logs in as different seeded couriers and checks the top menu: each button brings up its screen
 * and alone takes the highlight colour, Cuentas and Domicilios appear only for the couriers the
 * test names, tapping Domicilios again adds no back-stack entry, and the buttons inflate as exact
 * AppCompatButton instances.
 */
package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;

import co.zalnonia.mensajerosapp.fragments.FragmentCreditos;
import co.zalnonia.mensajerosapp.fragments.FragmentCuentas;
import co.zalnonia.mensajerosapp.fragments.FragmentDomicilios;
import co.zalnonia.mensajerosapp.fragments.FragmentHistorialServicios;
import co.zalnonia.mensajerosapp.fragments.FragmentListaActivos;
import co.zalnonia.mensajerosapp.fragments.FragmentListaPendientes;

import org.junit.Test;

public class TopMenuTest extends AppTestCase {

    /**
     * BUTTONS and SCREENS are paired by index; SCREENS has one entry fewer, so the loop below
     * never clicks btnDomicilios, which is hidden for the courier it logs in.
     */
    private static final int[] BUTTONS = {R.id.btnServiciosPendientes, R.id.btnHistorialServicios, R.id.btnPerfil,
            R.id.btnCuentas, R.id.btnServiciosActivos, R.id.btnDomicilios};
    private static final Class[] SCREENS = {FragmentListaPendientes.class, FragmentHistorialServicios.class,
            FragmentCreditos.class, FragmentCuentas.class, FragmentListaActivos.class};

    /**
     * Every button in BUTTONS, hidden ones included, must have white text unless it is the
     * highlighted one.
     */
    private void assertHighlighted(int highlighted) {
        int highlight = activity.getResources().getColor(R.color.colorMenuChange);
        for (int button : BUTTONS) {
            assertEquals(button == highlighted ? highlight : Color.WHITE, ((Button) view(button)).getCurrentTextColor());
        }
    }

    @Test
    public void eachButtonSwapsItsScreenAndMovesTheHighlight() {
        login("3002345678", "2345");
        // Right after login, the active-services button holds the highlight.
        assertHighlighted(R.id.btnServiciosActivos);
        for (int i = 0; i < SCREENS.length; i++) {
            click(BUTTONS[i]);
            assertEquals(SCREENS[i], screen().getClass());
            assertHighlighted(BUTTONS[i]);
        }
    }

    @Test
    public void domiciliosShownForType4AndHighlighted() {
        login("3004567890", "4567");
        assertEquals(View.GONE, view(R.id.btnCuentas).getVisibility());
        click(R.id.btnDomicilios);
        assertEquals(FragmentDomicilios.class, screen().getClass());
        assertHighlighted(R.id.btnDomicilios);
        // Tapped again on its own screen, it swaps nothing in
        int entries = activity.getFragmentManager().getBackStackEntryCount();
        click(R.id.btnDomicilios);
        assertEquals(entries, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void cuentasShownOnlyForType2() {
        login("3002345678", "2345");
        assertEquals(View.VISIBLE, view(R.id.btnCuentas).getVisibility());
        assertEquals(View.GONE, view(R.id.btnDomicilios).getVisibility());
    }

    /** The Bridge theme keeps the menu's Buttons plain AppCompat ones; a MaterialButton would paint over the menu colour. */
    @Test
    public void menuButtonsInflateAsAppCompatButtons() {
        login("3003456789", "3456");
        for (int id : BUTTONS) {
            // The class is compared exactly, not with instanceof, because MaterialButton extends
            // AppCompatButton and would pass an instanceof check.
            assertEquals(AppCompatButton.class, view(id).getClass());
        }
    }
}
