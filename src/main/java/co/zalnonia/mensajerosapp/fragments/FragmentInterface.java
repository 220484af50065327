package co.zalnonia.mensajerosapp.fragments;

import android.app.Fragment;

/**
 * Utilizada por las {@link BaseFragment}s para obtener informacion del padre que las contiene.
 */
public interface FragmentInterface {

    void swap(Class fragmentClass, boolean backStack);

    void rotateLandscape();

    void rotatePortrait();

    Fragment getFragment(Class fragmentClass);

    Class getCurrentOpenFragment();

    /**
     * FragmentListaActivos calls this when DataRepository has no courier loaded.
     */
    void showPinScreen();

    void onUserValidated();

}
