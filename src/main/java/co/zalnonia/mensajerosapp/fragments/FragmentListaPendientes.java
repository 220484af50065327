/*
 * Shows the mensajero's pending services from DataRepository in a list and, on a tap, stores the
 * chosen one as the current service and swaps to FragmentDetalleServicio. For a mensajero whose
 * type is 2 it also shows a panel for adding a package to the route through agregarservicio. The
 * package comes from its typed id or, when the field is empty, from a scanned QR label whose JSON
 * is read in onActivityResult. The list is rebuilt by cargarServicios from the repository cache
 * when the view is made, and again after each sincronizar on swipe or on resume while visible.
 * obtenerProducto accepts a pending service by id with the ACEPTAR action and moves it from the
 * pending store to the active store.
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
import co.zalnonia.mensajerosapp.model.OrderMercadolibre;
import co.zalnonia.mensajerosapp.model.Servicio;
import co.zalnonia.mensajerosapp.services.client.ZalnoNiaService;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.services.request.AccionServicioRequest;
import co.zalnonia.mensajerosapp.services.request.AgregarEntregaRequest;
import co.zalnonia.mensajerosapp.services.response.SimpleResponse;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.cengalabs.flatui.views.FlatButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * FragmentListaPendientes is the place where the user will be able to find a list of available
 * services that he will be able to accept to his delivery stack.
 */
public class FragmentListaPendientes extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Rebuilt on every cargarServicios call rather than updated in place.
     */
    private ServicioAdapter adapter;
    /**
     * Backs the adapter and is what onItemClick indexes by position, so it must stay the same list
     * the current adapter was built from.
     */
    private List<Servicio> arrayServicios = new ArrayList<>();

    private ListView listViewServicios;

    /**
     * Bound only for a mensajero of type 2; it stays null for any other type.
     */
    private FlatButton btnAgregarARuta;

    private View rootView;
    /**
     * Pending service being accepted by obtenerProducto; its callback updates and moves this
     * object, so it must be set before the request is sent.
     */
    private Servicio mServicio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because click handlers and network callbacks look up views in it later.
        rootView = inflater.inflate(R.layout.fragment_list_services, container, false);

        //Validar mensajero
        if (DataRepository.getInstance().getMensajero() == null) {
            // Only the PIN screen is requested here; the rest of this method still runs, so the
            // list is bound and loaded even without a mensajero.
            mFragmentInterface.showPinScreen();
        } else {
            //Si el mensajero es tipo mercadolibre, va a poder buscar paquetes por el id del paquete
            if (DataRepository.getInstance().getMensajero().getTipoMensajero() == 2) {
                // Me aseguro que sea visible el widget
                LinearLayout layoutMercadolibre = rootView.findViewById(R.id.paqueteEcommerce);
                // The panel is made visible only in this branch; nothing in this class shows it
                // for other mensajero types.
                layoutMercadolibre.setVisibility(View.VISIBLE);
             
                btnAgregarARuta = rootView.findViewById(R.id.btnAgregarProducto);
                btnAgregarARuta.setText("Agregar a mi ruta");
                btnAgregarARuta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looked up on each click, so the text read is whatever is in the field at
                        // that moment.
                        EditText txtCodigoPaqueteMercadolibre = rootView.findViewById(R.id.txtCodigo);
                        // Si el usuario digito solo ingreso el id
                        if(txtCodigoPaqueteMercadolibre.getText() != null && !txtCodigoPaqueteMercadolibre.getText().toString().isEmpty()){
                            ZalnoNiaService zalnoNiaService = RestServiceClient.getInstance().getZalnoNiaService();
                            String id = txtCodigoPaqueteMercadolibre.getText().toString();
                            // Non-empty text is sent as the package id, paired with the current
                            // mensajero id. An error answer shows the server's message, and an
                            // error status is handled as a failure.
                            zalnoNiaService.agregarservicio(RestServiceClient.getInstance().getToken(),
                                    new AgregarEntregaRequest(DataRepository.getInstance().getMensajero().getId(),
                                            id)).enqueue(new Callback<SimpleResponse>() {
                                @Override
                                public void onResponse(Response<SimpleResponse> response, Retrofit retrofit) {
                                    if (!response.isSuccess()) {
                                        onFailure(null);
                                        return;
                                    }
                                    // Progress is cleared before the result is shown, as in
                                    // onFailure, so either outcome leaves no indicator up.
                                    RestServiceClient.getInstance()
                                            .showProgress(getActivity(), false, "Conectando...");

                                    Snackbar.make(getActivity().findViewById(R.id.mainApp), response.body().isError() ? response.body().getMessage() : "Paquete agregado", Snackbar
                                            .LENGTH_LONG).show();
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    RestServiceClient.getInstance()
                                            .showProgress(getActivity(), false, "Conectando...");

                                    Snackbar.make(getActivity().findViewById(R.id.mainApp), "Error, no se agrego el paquete, intenta de nuevo", Snackbar
                                            .LENGTH_LONG).show();
                                }
                            });
                        }else{
                            //Etiqueta de Mercadolibre tiene un QR inadvertible donde codifica un json que se puede escanear por medio 
                            // de un escaneador de QR ZXING
                            IntentIntegrator scanIntegrator = new IntentIntegrator(getActivity());

                            // start scanning
                            scanIntegrator.setBeepEnabled(true);
                            // The scan result is later read by onActivityResult below through
                            // IntentIntegrator.parseActivityResult.
                            scanIntegrator.initiateScan();
                        }

                    }
                });
            }
        }

        //Enlazamos el layout con el controles a manejar programaticamente
        listViewServicios = rootView.findViewById(R.id.listServices);

        // Fills the list from the repository cache straight away, before any sync has finished.
        cargarServicios();

        final SwipeRefreshLayout mSwipeRefreshLayout = rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Pulling down syncs with the server and then reloads the rows from the repository.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RestServiceClient.getInstance().sincronizar(false, null, new RestServiceClient.Callback() {
                    @Override
                    public void onResponse(boolean success) {
                        // Runs whether or not the sync succeeded, so the list always shows what
                        // the repository holds and the spinner is always stopped.
                        cargarServicios();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        return rootView;

    }

    /**
     * Copies the repository's pending collection into a new list and binds a fresh ServicioAdapter
     * to it; for example three pending services give three rows, and position 2 is the third
     * service. A null collection clears the current list and binds an empty adapter, keeping
     * whatever item click listener was set earlier.
     */
    public void cargarServicios() {


        Collection<Servicio> servicios = DataRepository.getInstance().getServiciosPendientes();

        if (servicios != null) {
            // Copying the collection means later additions or removals in the repository do not
            // change the rows until the next call.
            arrayServicios = new ArrayList<Servicio>(servicios);
            adapter = new ServicioAdapter(getActivity(), arrayServicios);
            listViewServicios.setAdapter(adapter);
            listViewServicios.setOnItemClickListener(this);
        } else {
            if (arrayServicios != null) {
                arrayServicios.clear();
                adapter = new ServicioAdapter(getActivity(), arrayServicios);
                listViewServicios.setAdapter(adapter);
            }
        }
    }

    /**
     * Manager itemClick from Services List View
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The position is a valid index because the adapter was built from arrayServicios, so list
        // rows and list indexes agree.
        DataRepository.getInstance().setCurrentService(arrayServicios.get(position));
        mFragmentInterface.swap(FragmentDetalleServicio.class, false);
    }

    //Escucha el resultado del escaneo de QR
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        //Escucha el resultado del intent de zxing
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for results that do not come from the scanner, and
        // those are ignored here.
        if (scanningResult != null) {
            //Revisa si el usuario cancelo la operacion
            if (scanningResult.getContents() == null) {
                // Null contents means the scan ended without a code, which is treated as a cancel.
                Toast.makeText(getActivity(), "Operación cancelada", Toast.LENGTH_LONG).show();
            } else {
                ZalnoNiaService zalnoNiaService = RestServiceClient.getInstance().getZalnoNiaService();
                String scanContent = scanningResult.getContents();
                // The scanned text is read as one OrderMercadolibre JSON object, and only its id
                // is sent. Text that is not such an object is refused before any request is made.
                OrderMercadolibre order = null;
                try {
                    // Malformed JSON makes Gson throw JsonSyntaxException, a JsonParseException,
                    // which is caught so order stays null; empty text also makes Gson return null.
                    order = new Gson().fromJson(scanContent, OrderMercadolibre.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (order == null) {
                    Toast.makeText(getActivity(), "Código no válido", Toast.LENGTH_LONG).show();
                    return;
                }
                zalnoNiaService.agregarservicio(RestServiceClient.getInstance().getToken(),
                        new AgregarEntregaRequest(DataRepository.getInstance().getMensajero().getId(),
                                order.getId())).enqueue(new Callback<SimpleResponse>() {
                    @Override
                    public void onResponse(Response<SimpleResponse> response, Retrofit retrofit) {
                        // An error status carries no body, so it is reported as a failure.
                        if (!response.isSuccess()) {
                            onFailure(null);
                            return;
                        }
                        RestServiceClient.getInstance()
                                .showProgress(getActivity(), false, "Conectando...");
                        // Like the typed-id path, this path shows the server's own message.
                        Snackbar.make(getActivity().findViewById(R.id.mainApp), response.body().getMessage(), Snackbar
                                .LENGTH_LONG).show();

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        RestServiceClient.getInstance()
                                .showProgress(getActivity(), false, "Conectando...");
                        Snackbar.make(getActivity().findViewById(R.id.mainApp), "Error, no se agrego el paquete, intenta de nuevo", Snackbar
                                .LENGTH_LONG).show();
                    }
                });

            }
        }
    }

    /**
     * Accepts the pending service with this id. An id missing from the repository's pending set
     * stops with a snackbar and sends nothing. Otherwise the ACEPTAR action is sent. A non-error
     * answer marks the service accepted, moves it from pending to active locally and starts a
     * sync. An error answer shows the server's message and, after a sync, swaps this fragment
     * class in again. The code field is cleared after either answer and on failure.
     */
    public void obtenerProducto(final String id) {
        mServicio = DataRepository.getInstance().getServicioPendiente(id);

        if (mServicio == null) {
            Snackbar.make(getActivity().findViewById(R.id.mainApp), "Paquete no existe en el sistema", Snackbar
                    .LENGTH_LONG).show();
            return;
        }



        // Shown before the request; every answer path and onFailure hide it again.
        RestServiceClient.getInstance().showProgress(getActivity(), true, "Enviando petición al servidor");
        RestServiceClient.getInstance().getZalnoNiaService()
                .accionServicio(RestServiceClient.getInstance().getToken(),
                        new AccionServicioRequest(id, DataRepository.getInstance().getMensajero().getId(),
                                "ACEPTAR", "", null, null, null)).enqueue(new Callback<SimpleResponse>() {
            @Override
            public void onResponse(Response<SimpleResponse> response, Retrofit retrofit) {
                // An error status carries no body, so it is reported as a failure.
                if (!response.isSuccess()) {
                    onFailure(null);
                    return;
                }
                // Hidden before the body is read, so the error-answer path also clears it.
                RestServiceClient.getInstance().showProgress(getActivity(), false, "");

                if (response != null) {
                    SimpleResponse r = response.body();
                    if (!r.isError()) {
                        // The state id and the state object are both set from the ACEPTAR_SERVICIO
                        // constant, so they agree.
                        mServicio.setEstadoServicioId(FragmentDetalleServicio.ACEPTAR_SERVICIO);
                        mServicio.setEstadoServicio(DataRepository.getInstance().getEstadoServicio(FragmentDetalleServicio.ACEPTAR_SERVICIO));

                        // Moved locally before the sync starts, so the local stores reflect the
                        // acceptance even before the sync answers.
                        DataRepository.getInstance().removeServicioPendiente(mServicio.getId());
                        DataRepository.getInstance().addServicioActivo(mServicio);

                        RestServiceClient.getInstance().sincronizar(true, "Sincronizando...", new RestServiceClient
                                .Callback() {
                            @Override
                            public void onResponse(boolean success) {
                                // The success snackbar appears only when the sync succeeds; a
                                // failed sync shows nothing here.
                                if (success) {
                                    Snackbar.make(getActivity().findViewById(R.id.mainApp), "Petición procesada " +
                                            "exitosamente", Snackbar.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        Snackbar.make(getActivity().findViewById(R.id.mainApp), r.getMessage(), Snackbar
                                .LENGTH_LONG).show();
                        RestServiceClient.getInstance().sincronizar(true, "Sincronizando...", new RestServiceClient
                                .Callback() {
                            @Override
                            public void onResponse(boolean success) {
                                // swap is called whatever the sync result, so the pending list is
                                // redrawn after a refused accept.
                                mFragmentInterface.swap(FragmentListaPendientes.class, true);
                            }
                        });
                    }
                }

                // Reached after both kinds of answer, so the code field is emptied whether the
                // server accepted or refused.
                EditText txtCodigo = rootView.findViewById(R.id.txtCodigo);
                txtCodigo.setText("");
            }

            @Override
            public void onFailure(Throwable t) {
                Snackbar.make(getActivity().findViewById(R.id.mainApp), "Error en la petición, por favor contacte a " +
                        "Mensajeros ASAP o revise su conectividad", Snackbar.LENGTH_LONG).show();
                RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                EditText txtCodigo = rootView.findViewById(R.id.txtCodigo);
                txtCodigo.setText("");
            }
        });
    }

    /**
     * When the fragment becomes visible after it has already resumed, onResume is called by hand
     * so the sync below still runs; onResume itself returns early while the fragment is not
     * visible, so hidden pages do not sync.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!getUserVisibleHint()) {
            return;
        }

        // Reloads the list after the sync whether or not it succeeded.
        RestServiceClient.getInstance().sincronizar(false, null, new RestServiceClient.Callback() {
            @Override
            public void onResponse(boolean success) {
                cargarServicios();
                // Clears the repository's refresh-pending flag once the list has been reloaded.
                DataRepository.getInstance().setRefreshPendientes(false);
            }
        });


    }
}
