/*
 * Keeps a single set of screen fragments and places the top menu in the main activity.
 * setupFragments creates each fragment once, registers it in a map keyed by its class, and then
 * calls setupMenu to show the menu container and put the top menu fragment in it. getInstance
 * always rebinds to the activity passed in, so later menu placement uses the newest activity while
 * the fragment objects themselves are reused. Other code looks fragments up with getFragment and
 * records the shown screen with setCurrentFragment.
 */
package co.zalnonia.mensajerosapp.util;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;

import co.zalnonia.mensajerosapp.MainActivity;
import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.fragments.FragmentCreditos;
import co.zalnonia.mensajerosapp.fragments.FragmentCuentas;
import co.zalnonia.mensajerosapp.fragments.FragmentDetalleServicio;
import co.zalnonia.mensajerosapp.fragments.FragmentDomicilios;
import co.zalnonia.mensajerosapp.fragments.FragmentFinalizarServicio;
import co.zalnonia.mensajerosapp.fragments.FragmentHistorialServicios;
import co.zalnonia.mensajerosapp.fragments.FragmentListaActivos;
import co.zalnonia.mensajerosapp.fragments.FragmentListaPendientes;
import co.zalnonia.mensajerosapp.fragments.FragmentLogin;
import co.zalnonia.mensajerosapp.fragments.FragmentNuevaEntrega;
import co.zalnonia.mensajerosapp.fragments.FragmentTopMenu;

import java.util.concurrent.ConcurrentHashMap;

public class FragmentsHolder {

    private static FragmentsHolder mFragmentsHolder;

    /**
     * ConcurrentHashMap rejects null keys, so getFragment(null) throws NullPointerException
     * instead of returning null.
     */
    private ConcurrentHashMap<Class, Fragment> mFragmentsMap = new ConcurrentHashMap<>();
    private MainActivity mMainActivity;
    private Class mCurrentFragment;

    private FragmentTopMenu mFragmentTopMenu;
    private FragmentDomicilios mFragmentDomicilios;
    private FragmentNuevaEntrega mFragmentNuevaEntrega;
    private FragmentListaActivos mFragmentListaActivos;
    private FragmentListaPendientes mFragmentListaPendientes;
    private FragmentHistorialServicios mFragmentHistorialServicios;
    private FragmentDetalleServicio mFragmentDetalleServicio;
    private FragmentCreditos mFragmentCreditos;
    private FragmentCuentas mFragmentCuentas;
    private FragmentFinalizarServicio mFragmentFinalizarServicio;
    private FragmentLogin mFragmentLogin;

    private boolean activityStarted = false;
    private boolean menuPlaced = false;


    /**
     * Builds the fragments and places the menu immediately, so the activity's layout with
     * R.id.logo and R.id.menu must already be set.
     */
    private FragmentsHolder(MainActivity mainActivity) {
        this.mMainActivity = mainActivity;
        setupFragments();
    }

    /**
     * Only the first call builds fragments and places the menu. Later calls just swap the activity
     * reference, and the caller must call setupMenu again to put the menu into a new activity.
     */
    public static FragmentsHolder getInstance(MainActivity mainActivity) {

        if (mFragmentsHolder == null) {
            mFragmentsHolder = new FragmentsHolder(mainActivity);
        } else {
            mFragmentsHolder.mMainActivity = mainActivity;
        }

        return mFragmentsHolder;
    }

    /**
     * Each fragment is created only while its field is null, so repeated calls keep the existing
     * instances and map entries.
     */
    public void setupFragments() {

        if (mFragmentTopMenu == null) {
            mFragmentTopMenu = new FragmentTopMenu();
            mFragmentsMap.put(FragmentTopMenu.class, mFragmentTopMenu);
        }

        //Lists
        if (mFragmentListaActivos == null) {
            mFragmentListaActivos = new FragmentListaActivos();
            mFragmentsMap.put(FragmentListaActivos.class, mFragmentListaActivos);
        }

        if (mFragmentListaPendientes == null) {
            mFragmentListaPendientes = new FragmentListaPendientes();
            mFragmentsMap.put(FragmentListaPendientes.class, mFragmentListaPendientes);
        }

        if (mFragmentHistorialServicios == null) {
            mFragmentHistorialServicios = new FragmentHistorialServicios();
            mFragmentsMap.put(FragmentHistorialServicios.class, mFragmentHistorialServicios);
        }

        if (mFragmentDetalleServicio == null) {
            mFragmentDetalleServicio = new FragmentDetalleServicio();
            mFragmentsMap.put(FragmentDetalleServicio.class, mFragmentDetalleServicio);
        }

        //Creditos
        if (mFragmentCreditos == null) {
            mFragmentCreditos = new FragmentCreditos();
            mFragmentsMap.put(FragmentCreditos.class, mFragmentCreditos);
        }

        //Cuentas
        if (mFragmentCuentas == null) {
            mFragmentCuentas = new FragmentCuentas();
            mFragmentsMap.put(FragmentCuentas.class, mFragmentCuentas);
        }

        if (mFragmentFinalizarServicio == null) {
            mFragmentFinalizarServicio = new FragmentFinalizarServicio();
            mFragmentsMap.put(FragmentFinalizarServicio.class, mFragmentFinalizarServicio);
        }

        if (mFragmentNuevaEntrega == null) {
            mFragmentNuevaEntrega = new FragmentNuevaEntrega();
            mFragmentsMap.put(FragmentNuevaEntrega.class, mFragmentNuevaEntrega);
        }

        if (mFragmentDomicilios == null) {
            mFragmentDomicilios = new FragmentDomicilios();
            mFragmentsMap.put(FragmentDomicilios.class, mFragmentDomicilios);
        }

        if (mFragmentLogin == null) {
            mFragmentLogin = new FragmentLogin();
            mFragmentsMap.put(FragmentLogin.class, mFragmentLogin);
        }

        // Runs on every call, even when no fragment was newly created.
        setupMenu();
    }

    /**
     * Hides the logo view, shows the menu container and shows the action bar if the activity has
     * one.
     */
    public void setupMenu() {
        //UI

        mMainActivity.findViewById(R.id.logo).setVisibility(View.GONE);
        mMainActivity.findViewById(R.id.menu).setVisibility(View.VISIBLE);

        // show the actionbar view
        if (mMainActivity.getActionBar() != null) {
            mMainActivity.getActionBar().show();
        }
        Fragment topMenu = mFragmentsMap.get(FragmentTopMenu.class);
        if(topMenu != null) {

            final FragmentTransaction fragmentTransaction = mMainActivity.getFragmentManager().beginTransaction();
            // replace removes whatever fragment was in the menu container before adding the top
            // menu.
            fragmentTransaction.replace(R.id.menu, topMenu);
            fragmentTransaction.commit();

        }
        // Recorded even when the top menu fragment was not found in the map.
        menuPlaced = true;
    }

    /**
     * Returns the single shared instance for that class, or null if the class was never
     * registered.
     */
    public Fragment getFragment(Class fragmentClass) {
        return mFragmentsMap.get(fragmentClass);
    }

    public Class getCurrentFragment() {
        return mCurrentFragment;
    }

    public void setCurrentFragment(Class currentFragment) {
        this.mCurrentFragment = currentFragment;
    }

    public boolean isActivityStarted() {
        return activityStarted;
    }

    /**
     * Resets menuPlaced to false whatever value is passed.
     */
    public void setActivityStarted(boolean activityStarted) {
        this.menuPlaced = false;
        this.activityStarted = activityStarted;
    }

    /**
     * Asks the pending-list fragment to reload its services.
     */
    public void refreshPendientes() {
        if(mFragmentListaPendientes != null) {
            mFragmentListaPendientes.cargarServicios();
        }
    }

}
