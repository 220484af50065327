/*
 * Shows the service history kept in DataRepository as a tappable list. Pulling down syncs with the
 * server and then reloads the list. Tapping a row makes that service current and opens the detail
 * screen.
 */
package co.zalnonia.mensajerosapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.adapters.ServicioAdapter;
import co.zalnonia.mensajerosapp.model.Servicio;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.util.DataRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fragment que muestra el historial de servicios.
 */
public class FragmentHistorialServicios extends BaseFragment implements AdapterView.OnItemClickListener {

    private View rootView;
    private ListView listViewServicios;
    private List<Servicio> arrayServicios;
    private ServicioAdapter adapter;

    /**
     * An empty public constructor lets Android recreate the fragment on its own.
     */
    public FragmentHistorialServicios(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_services, container, false);

        listViewServicios = rootView.findViewById(R.id.listServices);
        // The list is filled from the data already in the repository before any sync, so the
        // screen opens without waiting for the network.
        cargarServicios();
        final SwipeRefreshLayout mSwipeRefreshLayout=rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is reloaded and the spinner is stopped once the sync calls back,
                // whatever its success flag says.
                RestServiceClient.getInstance().sincronizar(false, null, new RestServiceClient.Callback() {
                    @Override
                    public void onResponse(boolean success) {
                        cargarServicios();
                        mSwipeRefreshLayout.setRefreshing(false);


                    }
                });
            }
        });
        return rootView;
    }

    /**
     * Each call builds a new list and a new adapter instead of updating the old ones. If the
     * repository returns null, an earlier list is emptied in place; if no list was ever loaded,
     * nothing is attached.
     */
    public void cargarServicios(){
        Collection<Servicio> servicios = DataRepository.getInstance().getServiciosHistorial();
        if (servicios != null) {
            // The collection is copied so that tap positions always index this fixed snapshot, not
            // the repository's live collection.
            arrayServicios = new ArrayList<>(servicios);
            adapter = new ServicioAdapter(getActivity(), arrayServicios);
            listViewServicios.setAdapter(adapter);
            listViewServicios.setOnItemClickListener(this);
        }else{
            if (arrayServicios != null){
                arrayServicios.clear();
                adapter = new ServicioAdapter(getActivity(), arrayServicios);
                listViewServicios.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes arrayServicios, the list the adapter was built from.
        DataRepository.getInstance().setCurrentService(arrayServicios.get(position));
        mFragmentInterface.swap(FragmentDetalleServicio.class, false);
    }
}
