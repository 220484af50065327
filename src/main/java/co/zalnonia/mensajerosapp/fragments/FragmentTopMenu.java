/*
 * Drives a row of six menu buttons. It paints the chosen option in colorMenuChange and the other
 * five white, and asks the host, through mFragmentInterface, to swap in the screen tied to that
 * option. onCreateView wires every button to onClick and sets a default highlight. changeOption
 * may then move that highlight to the class stored through setSelectedOption. onMessageEvent is
 * reached through EventBus only between onStart and onStop, and shows or hides btnDomicilios and
 * btnCuentas from the value DataRepository reports. Every method finds the buttons again through
 * the saved root view instead of keeping references to them.
 */
package co.zalnonia.mensajerosapp.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.events.SimpleEvent;
import co.zalnonia.mensajerosapp.util.DataRepository;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements OnClickListener itself, so one onClick handles all six buttons by switching on the
 * view id. mFragmentInterface is not declared here and is inherited.
 */
public class FragmentTopMenu extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the inflated root after onCreateView returns, so that onClick, changeOption and
     * onMessageEvent can look up buttons by id later.
     */
    private View rootView;
    /**
     * Holds the screen class to highlight, set only through setSelectedOption. A null value means
     * no choice was given, and the default highlight from onCreateView stays.
     */
    private Class currentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself. Attaching here as well would add it twice.
        rootView = inflater.inflate(R.layout.fragment_top_menu, container, false);

        // Each of the six buttons gets this fragment as its listener, so every tap on any of them
        // ends up in the single onClick below.
        Button btnServiciosActivos = rootView.findViewById(R.id.btnServiciosActivos);
        btnServiciosActivos.setOnClickListener(this);

        Button btnServiciosPendientes = rootView.findViewById(R.id.btnServiciosPendientes);
        btnServiciosPendientes.setOnClickListener(this);

        Button btnHistorial = rootView.findViewById(R.id.btnHistorialServicios);
        btnHistorial.setOnClickListener(this);

        Button btnPerfil = rootView.findViewById(R.id.btnPerfil);
        btnPerfil.setOnClickListener(this);

        Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
        btnCuentas.setOnClickListener(this);

        Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
        btnDomicilios.setOnClickListener(this);

        // Highlights btnServiciosActivos as the default before changeOption runs. With no stored
        // class, that button shows as selected and the other five are not recoloured here.
        btnServiciosActivos.setTextColor(getResources().getColor(R.color.colorMenuChange));
        // Applies any class stored earlier by setSelectedOption. For a known class it repaints all
        // six buttons and overrides the default just set. With no class, or one it does not
        // recognise, the default stays.
        changeOption();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each case acts only when the host's current screen differs from the target, so tapping
        // the option already shown neither repaints nor swaps. Otherwise it colours the tapped
        // button, whites out the other five, and then calls swap with true as the second argument.
        switch (v.getId()) {
            case R.id.btnServiciosActivos:
                // Example: with FragmentListaPendientes open, tapping btnServiciosActivos turns
                // that button colorMenuChange and the other five white, then swaps to
                // FragmentListaActivos.
                if (mFragmentInterface.getCurrentOpenFragment() != FragmentListaActivos.class) {
                    Button btnServiciosActivos = rootView.findViewById(R.id.btnServiciosActivos);
                    btnServiciosActivos.setTextColor(getResources().getColor(R.color.colorMenuChange));
                    Button btnServiciosPendientes = rootView.findViewById(R.id.btnServiciosPendientes);
                    btnServiciosPendientes.setTextColor(Color.WHITE);
                    Button btnHistorial = rootView.findViewById(R.id.btnHistorialServicios);
                    btnHistorial.setTextColor(Color.WHITE);
                    Button btnPerfil = rootView.findViewById(R.id.btnPerfil);
                    btnPerfil.setTextColor(Color.WHITE);
                    Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
                    btnCuentas.setTextColor(Color.WHITE);
                    Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
                    btnDomicilios.setTextColor(Color.WHITE);
                    // The repaint is done before swap, so the highlight already matches the
                    // requested screen whatever swap then does.
                    mFragmentInterface.swap(FragmentListaActivos.class, true);
                }
                break;
            case R.id.btnServiciosPendientes:
                // Same pattern for FragmentListaPendientes. Only btnServiciosPendientes gets
                // colorMenuChange.
                if (mFragmentInterface.getCurrentOpenFragment() != FragmentListaPendientes.class) {
                    Button btnServiciosActivos = rootView.findViewById(R.id.btnServiciosActivos);
                    btnServiciosActivos.setTextColor(Color.WHITE);
                    Button btnServiciosPendientes = rootView.findViewById(R.id.btnServiciosPendientes);
                    btnServiciosPendientes.setTextColor(getResources().getColor(R.color.colorMenuChange));
                    Button btnHistorial = rootView.findViewById(R.id.btnHistorialServicios);
                    btnHistorial.setTextColor(Color.WHITE);
                    Button btnPerfil = rootView.findViewById(R.id.btnPerfil);
                    btnPerfil.setTextColor(Color.WHITE);
                    Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
                    btnCuentas.setTextColor(Color.WHITE);
                    Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
                    btnDomicilios.setTextColor(Color.WHITE);
                    mFragmentInterface.swap(FragmentListaPendientes.class, true);
                }
                break;
            case R.id.btnHistorialServicios:
                // Same pattern for FragmentHistorialServicios. The button id here is
                // btnHistorialServicios, while the local variable is named btnHistorial.
                if (mFragmentInterface.getCurrentOpenFragment() != FragmentHistorialServicios.class) {
                    Button btnServiciosActivos = rootView.findViewById(R.id.btnServiciosActivos);
                    btnServiciosActivos.setTextColor(Color.WHITE);
                    Button btnServiciosPendientes = rootView.findViewById(R.id.btnServiciosPendientes);
                    btnServiciosPendientes.setTextColor(Color.WHITE);
                    Button btnHistorial = rootView.findViewById(R.id.btnHistorialServicios);
                    btnHistorial.setTextColor(getResources().getColor(R.color.colorMenuChange));
                    Button btnPerfil = rootView.findViewById(R.id.btnPerfil);
                    btnPerfil.setTextColor(Color.WHITE);
                    Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
                    btnCuentas.setTextColor(Color.WHITE);
                    Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
                    btnDomicilios.setTextColor(Color.WHITE);
                    mFragmentInterface.swap(FragmentHistorialServicios.class, true);
                }
                break;
            case R.id.btnPerfil:
                // btnPerfil leads to FragmentCreditos, and changeOption uses the same pairing when
                // FragmentCreditos is the stored class.
                if (mFragmentInterface.getCurrentOpenFragment() != FragmentCreditos.class) {
                    Button btnServiciosActivos = rootView.findViewById(R.id.btnServiciosActivos);
                    btnServiciosActivos.setTextColor(Color.WHITE);
                    Button btnServiciosPendientes = rootView.findViewById(R.id.btnServiciosPendientes);
                    btnServiciosPendientes.setTextColor(Color.WHITE);
                    Button btnHistorial = rootView.findViewById(R.id.btnHistorialServicios);
                    btnHistorial.setTextColor(Color.WHITE);
                    Button btnPerfil = rootView.findViewById(R.id.btnPerfil);
                    btnPerfil.setTextColor(getResources().getColor(R.color.colorMenuChange));
                    Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
                    btnCuentas.setTextColor(Color.WHITE);
                    Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
                    btnDomicilios.setTextColor(Color.WHITE);
                    mFragmentInterface.swap(FragmentCreditos.class, true);
                }
                break;

            case R.id.btnCuentas:
                // btnCuentas may have been set to GONE by onMessageEvent, and a GONE view receives
                // no taps, so this case runs only while it is visible.
                if (mFragmentInterface.getCurrentOpenFragment() != FragmentCuentas.class) {
                    Button btnServiciosActivos = rootView.findViewById(R.id.btnServiciosActivos);
                    btnServiciosActivos.setTextColor(Color.WHITE);
                    Button btnServiciosPendientes = rootView.findViewById(R.id.btnServiciosPendientes);
                    btnServiciosPendientes.setTextColor(Color.WHITE);
                    Button btnHistorial = rootView.findViewById(R.id.btnHistorialServicios);
                    btnHistorial.setTextColor(Color.WHITE);
                    Button btnPerfil = rootView.findViewById(R.id.btnPerfil);
                    btnPerfil.setTextColor(Color.WHITE);
                    Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
                    btnCuentas.setTextColor(getResources().getColor(R.color.colorMenuChange));
                    Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
                    btnDomicilios.setTextColor(Color.WHITE);
                    mFragmentInterface.swap(FragmentCuentas.class, true);
                }
                break;
            case R.id.btnDomicilios:
                // btnDomicilios leads to FragmentDomicilios. Like btnCuentas, its visibility is
                // controlled by onMessageEvent.
                if (mFragmentInterface.getCurrentOpenFragment() != FragmentDomicilios.class) {
                    Button btnServiciosActivos = rootView.findViewById(R.id.btnServiciosActivos);
                    btnServiciosActivos.setTextColor(Color.WHITE);
                    Button btnServiciosPendientes = rootView.findViewById(R.id.btnServiciosPendientes);
                    btnServiciosPendientes.setTextColor(Color.WHITE);
                    Button btnHistorial = rootView.findViewById(R.id.btnHistorialServicios);
                    btnHistorial.setTextColor(Color.WHITE);
                    Button btnPerfil = rootView.findViewById(R.id.btnPerfil);
                    btnPerfil.setTextColor(Color.WHITE);
                    Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
                    btnCuentas.setTextColor(Color.WHITE);
                    Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
                    btnDomicilios.setTextColor(getResources().getColor(R.color.colorMenuChange));
                    mFragmentInterface.swap(FragmentDomicilios.class, true);
                }
                break;
        }
    }

    /**
     * Repaints from currentFragment rather than from the host's open screen, so it reflects the
     * last class passed to setSelectedOption. It reads rootView, which means onCreateView must
     * have run first.
     */
    public void changeOption() {
        // No stored class, so the colours are left exactly as they are.
        if (currentFragment == null) {
            return;
        }
        // Each branch sets the matching button to colorMenuChange and the other five to white. It
        // then returns, so the later class checks are skipped.
        if (currentFragment == FragmentListaActivos.class) {
            Button btnServiciosActivos = rootView.findViewById(R.id.btnServiciosActivos);
            btnServiciosActivos.setTextColor(getResources().getColor(R.color.colorMenuChange));
            Button btnServiciosPendientes = rootView.findViewById(R.id.btnServiciosPendientes);
            btnServiciosPendientes.setTextColor(Color.WHITE);
            Button btnHistorial = rootView.findViewById(R.id.btnHistorialServicios);
            btnHistorial.setTextColor(Color.WHITE);
            Button btnPerfil = rootView.findViewById(R.id.btnPerfil);
            btnPerfil.setTextColor(Color.WHITE);
            Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
            btnCuentas.setTextColor(Color.WHITE);
            Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
            btnDomicilios.setTextColor(Color.WHITE);
            return;
        }
        // FragmentListaPendientes highlights btnServiciosPendientes.
        if (currentFragment == FragmentListaPendientes.class) {
            Button btnServiciosActivos = rootView.findViewById(R.id.btnServiciosActivos);
            btnServiciosActivos.setTextColor(Color.WHITE);
            Button btnServiciosPendientes = rootView.findViewById(R.id.btnServiciosPendientes);
            btnServiciosPendientes.setTextColor(getResources().getColor(R.color.colorMenuChange));
            Button btnHistorial = rootView.findViewById(R.id.btnHistorialServicios);
            btnHistorial.setTextColor(Color.WHITE);
            Button btnPerfil = rootView.findViewById(R.id.btnPerfil);
            btnPerfil.setTextColor(Color.WHITE);
            Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
            btnCuentas.setTextColor(Color.WHITE);
            Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
            btnDomicilios.setTextColor(Color.WHITE);
            return;
        }
        // FragmentHistorialServicios highlights btnHistorialServicios.
        if (currentFragment == FragmentHistorialServicios.class) {
            Button btnServiciosActivos = rootView.findViewById(R.id.btnServiciosActivos);
            btnServiciosActivos.setTextColor(Color.WHITE);
            Button btnServiciosPendientes = rootView.findViewById(R.id.btnServiciosPendientes);
            btnServiciosPendientes.setTextColor(Color.WHITE);
            Button btnHistorial = rootView.findViewById(R.id.btnHistorialServicios);
            btnHistorial.setTextColor(getResources().getColor(R.color.colorMenuChange));
            Button btnPerfil = rootView.findViewById(R.id.btnPerfil);
            btnPerfil.setTextColor(Color.WHITE);
            Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
            btnCuentas.setTextColor(Color.WHITE);
            Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
            btnDomicilios.setTextColor(Color.WHITE);
            return;
        }
        // FragmentCreditos highlights btnPerfil, the same pairing onClick uses.
        if (currentFragment == FragmentCreditos.class) {
            Button btnServiciosActivos = rootView.findViewById(R.id.btnServiciosActivos);
            btnServiciosActivos.setTextColor(Color.WHITE);
            Button btnServiciosPendientes = rootView.findViewById(R.id.btnServiciosPendientes);
            btnServiciosPendientes.setTextColor(Color.WHITE);
            Button btnHistorial = rootView.findViewById(R.id.btnHistorialServicios);
            btnHistorial.setTextColor(Color.WHITE);
            Button btnPerfil = rootView.findViewById(R.id.btnPerfil);
            btnPerfil.setTextColor(getResources().getColor(R.color.colorMenuChange));
            Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
            btnCuentas.setTextColor(Color.WHITE);
            Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
            btnDomicilios.setTextColor(Color.WHITE);
            return;
        }
        // FragmentCuentas highlights btnCuentas.
        if (currentFragment == FragmentCuentas.class) {
            Button btnServiciosActivos = rootView.findViewById(R.id.btnServiciosActivos);
            btnServiciosActivos.setTextColor(Color.WHITE);
            Button btnServiciosPendientes = rootView.findViewById(R.id.btnServiciosPendientes);
            btnServiciosPendientes.setTextColor(Color.WHITE);
            Button btnHistorial = rootView.findViewById(R.id.btnHistorialServicios);
            btnHistorial.setTextColor(Color.WHITE);
            Button btnPerfil = rootView.findViewById(R.id.btnPerfil);
            btnPerfil.setTextColor(Color.WHITE);
            Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
            btnCuentas.setTextColor(getResources().getColor(R.color.colorMenuChange));
            Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
            btnDomicilios.setTextColor(Color.WHITE);
            return;
        }
        // FragmentNuevaEntrega has no button of its own. It is shown by highlighting
        // btnDomicilios, the same button that leads to FragmentDomicilios.
        if (currentFragment == FragmentNuevaEntrega.class) {
            Button btnServiciosActivos = rootView.findViewById(R.id.btnServiciosActivos);
            btnServiciosActivos.setTextColor(Color.WHITE);
            Button btnServiciosPendientes = rootView.findViewById(R.id.btnServiciosPendientes);
            btnServiciosPendientes.setTextColor(Color.WHITE);
            Button btnHistorial = rootView.findViewById(R.id.btnHistorialServicios);
            btnHistorial.setTextColor(Color.WHITE);
            Button btnPerfil = rootView.findViewById(R.id.btnPerfil);
            btnPerfil.setTextColor(Color.WHITE);
            Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
            btnCuentas.setTextColor(Color.WHITE);
            Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
            btnDomicilios.setTextColor(getResources().getColor(R.color.colorMenuChange));
            return;
        }
    }

    /**
     * Only stores the class; nothing is repainted here. The stored value takes effect when
     * changeOption runs, which onCreateView does, or when a caller invokes changeOption directly.
     */
    public void setSelectedOption(Class currentFragment) {
        this.currentFragment = currentFragment;
    }

    /**
     * Any SimpleEvent triggers the visibility recalculation, and the event's content is not read.
     */
    @Subscribe
    public void onMessageEvent(SimpleEvent event) {
        // btnDomicilios is hidden first on every event, so a changed type, or a null from
        // getMensajero, removes a button shown earlier.
        Button btnDomicilios = rootView.findViewById(R.id.btnDomicilios);
        btnDomicilios.setVisibility(View.GONE);
        // Types 3 and 4 show Domicilios and type 2 is the only one that shows Cuentas, so the two
        // are never visible together.
        if (DataRepository.getInstance().getMensajero() != null
                && (DataRepository.getInstance().getMensajero().getTipoMensajero() == 3
                || DataRepository.getInstance().getMensajero().getTipoMensajero() == 4))
            btnDomicilios.setVisibility(View.VISIBLE);

        Button btnCuentas = rootView.findViewById(R.id.btnCuentas);
        // btnCuentas is shown only when getTipoMensajero returns 2. A null from getMensajero
        // leaves it hidden.
        btnCuentas.setVisibility(View.GONE);
        if (DataRepository.getInstance().getMensajero() != null
                && DataRepository.getInstance().getMensajero().getTipoMensajero() == 2)
            btnCuentas.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop. The subscriber is not
        // sticky, so events posted while the fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the register call in onStart, so the bus does not keep delivering to a stopped
        // fragment.
        EventBus.getDefault().unregister(this);
    }

}
