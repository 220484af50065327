/*
 * Lists the mensajero's active services from DataRepository. It uses the same load,
 * pull-to-refresh and tap-to-open flow as the history list. If no mensajero is loaded, it asks the
 * host to show the PIN screen but still builds the list. For mensajeros of type 2 it also shows a
 * package search: a typed code, or a scanned one when the box is empty, is looked up among the
 * active services, and a match opens its detail screen.
 */
package co.zalnonia.mensajerosapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.adapters.ServicioAdapter;
import co.zalnonia.mensajerosapp.model.Servicio;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.cengalabs.flatui.views.FlatButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fragment que muestra la lista de servicios activos del mensajero.
 */
public class FragmentListaActivos extends BaseFragment implements AdapterView.OnItemClickListener{

    private View rootView;
    private FlatButton btnAgregarARuta;
    private ListView listViewServicios;
    private ServicioAdapter adapter;
    private List<Servicio> arrayServicios;
    /**
     * Holds the result of the latest package lookup in obtenerProducto and is null when that code
     * was not found.
     */
    private Servicio mServicio;

    /**
     * An empty public constructor lets Android recreate the fragment on its own.
     */
    public FragmentListaActivos(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_services, container, false);
        listViewServicios = rootView.findViewById(R.id.listServices);

        // The PIN screen request does not stop the work below; the list is still loaded and the
        // refresh listener is still attached.
        if (DataRepository.getInstance().getMensajero() == null){
            mFragmentInterface.showPinScreen();
        }else{
            // Only type 2 shows the search section and wires its button; for other types the
            // section keeps its layout visibility and no click listener is set.
            if (DataRepository.getInstance().getMensajero().getTipoMensajero() == 2){
                LinearLayout linearLayout= rootView.findViewById(R.id.paqueteEcommerce);
                linearLayout.setVisibility(View.VISIBLE);
                btnAgregarARuta=rootView.findViewById(R.id.btnAgregarProducto);
                btnAgregarARuta.setText("Buscar Paquete");
                btnAgregarARuta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = rootView.findViewById(R.id.txtCodigo);
                        // A typed code is used before the scanner, so the camera opens only when
                        // the box is empty.
                        if (editText.getText() != null && !editText.getText().toString().isEmpty()) {
                            obtenerProducto(editText.getText().toString());
                        } else {
                            IntentIntegrator scanIntegrator = new IntentIntegrator(getActivity());
                            scanIntegrator.setBeepEnabled(true);
                            scanIntegrator.initiateScan();
                        }

                    }
                });
            }
        }
        // The list is filled from data already in the repository before any sync.
        cargarServicios();
        final SwipeRefreshLayout mSwipeRefreshLayout=rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // As in the history list, the list is reloaded and the spinner stopped after the
                // sync calls back, whatever its success flag says.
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
     * This works like the history list's loader but reads the active services; a null result
     * empties any earlier list and otherwise leaves the view untouched.
     */
    public void cargarServicios(){
        Collection<Servicio> servicios = DataRepository.getInstance().getServiciosActivos();
        if (servicios != null) {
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
        // position indexes arrayServicios, the snapshot the current adapter was built from.
        DataRepository.getInstance().setCurrentService(arrayServicios.get(position));
        mFragmentInterface.swap(FragmentDetalleServicio.class, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner; null
        // contents means the user cancelled, and any other value is looked up like a typed code.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            if (scanningResult.getContents() == null) {
                Toast.makeText(getActivity(), "Operacion Cancelada", Toast.LENGTH_LONG).show(); //no fue exitoso
            } else {
                obtenerProducto(scanningResult.getContents());
            }
        }
    }

    /**
     * The reference is matched only against the active services in the repository, with no server
     * call. A miss shows a message and leaves the current service unchanged; a hit makes it
     * current and opens the detail screen, passing false for backStack.
     */
    public void obtenerProducto (String referencia){
        mServicio=DataRepository.getInstance().getServicioActivo(referencia);
        if (mServicio == null){
            Snackbar.make(getActivity().findViewById(R.id.mainApp), "Paquete no existe en el sistema", Snackbar.LENGTH_LONG).show();
        }else{
            DataRepository.getInstance().setCurrentService(mServicio);
            mFragmentInterface.swap(FragmentDetalleServicio.class, false);
        }
    }
}
