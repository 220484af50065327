/*
 * Inflates the shared service-list layout without loading any data or attaching any listeners.
 */
package co.zalnonia.mensajerosapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.zalnonia.mensajerosapp.R;

public class FragmentListServices extends BaseFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_services, container, false);

        return rootView;
    }
}
