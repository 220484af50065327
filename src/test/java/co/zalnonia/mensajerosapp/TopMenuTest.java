package co.zalnonia.mensajerosapp;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import co.zalnonia.mensajerosapp.fragments.FragmentCreditos;
import co.zalnonia.mensajerosapp.fragments.FragmentCuentas;
import co.zalnonia.mensajerosapp.fragments.FragmentDomicilios;
import co.zalnonia.mensajerosapp.fragments.FragmentHistorialServicios;
import co.zalnonia.mensajerosapp.fragments.FragmentListaActivos;
import co.zalnonia.mensajerosapp.fragments.FragmentListaPendientes;

import org.junit.Test;

public class TopMenuTest extends AppTestCase {

    private static final int[] BUTTONS = {R.id.btnServiciosPendientes, R.id.btnHistorialServicios, R.id.btnPerfil,
            R.id.btnDomicilios, R.id.btnCuentas, R.id.btnServiciosActivos};
    private static final Class[] SCREENS = {FragmentListaPendientes.class, FragmentHistorialServicios.class,
            FragmentCreditos.class, FragmentDomicilios.class, FragmentCuentas.class, FragmentListaActivos.class};

    @Test
    public void eachButtonSwapsItsScreenAndMovesTheHighlight() {
        login("3001234567", "1234");
        int highlight = activity.getResources().getColor(R.color.colorMenuChange);
        assertEquals(highlight, ((Button) view(R.id.btnServiciosActivos)).getCurrentTextColor());
        for (int i = 0; i < BUTTONS.length; i++) {
            click(BUTTONS[i]);
            assertEquals(SCREENS[i], screen().getClass());
            for (int button : BUTTONS) {
                assertEquals(button == BUTTONS[i] ? highlight : Color.WHITE, ((Button) view(button)).getCurrentTextColor());
            }
        }
    }

    @Test
    public void domiciliosShownOnlyForType3() {
        login("3003456789", "3456");
        assertEquals(View.VISIBLE, view(R.id.btnDomicilios).getVisibility());
        assertEquals(View.GONE, view(R.id.btnCuentas).getVisibility());
    }

    @Test
    public void cuentasShownOnlyForType2() {
        login("3002345678", "2345");
        assertEquals(View.VISIBLE, view(R.id.btnCuentas).getVisibility());
        assertEquals(View.GONE, view(R.id.btnDomicilios).getVisibility());
    }
}
