/*
 * Shows the courier's current service, taken from DataRepository, and moves it through its states
 * on the server. onCreateView wires every button to onClick and calls displayServicio.
 * displayServicio fills the text fields, the numbered address rows and the product list, loads
 * transfer points when the service qualifies, and ends with estadosAcciones. estadosAcciones picks
 * which buttons show from estadoServicioId, tipoServicioId and userId. onClick turns a button into
 * an action code (accion) and a target state (accionActual), which sendAction posts; its success
 * callback reads accionActual, so that field must be set before the call. Photos go camera →
 * onActivityResult → sendPicture, and charging (btnCobrar) runs its own request and dialogs.
 */
package co.zalnonia.mensajerosapp.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.adapters.CausaAdapter;
import co.zalnonia.mensajerosapp.adapters.PuntosAdapter;
import co.zalnonia.mensajerosapp.model.Causa;
import co.zalnonia.mensajerosapp.model.DetalleServicio;
import co.zalnonia.mensajerosapp.model.Punto;
import co.zalnonia.mensajerosapp.model.Servicio;
import co.zalnonia.mensajerosapp.model.TipoServicio;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.services.request.AccionServicioRequest;
import co.zalnonia.mensajerosapp.services.request.CobroRequest;
import co.zalnonia.mensajerosapp.services.request.TransferenciaServicioRequest;
import co.zalnonia.mensajerosapp.services.response.SimpleResponse;
import co.zalnonia.mensajerosapp.services.response.StatusResponse;
import co.zalnonia.mensajerosapp.util.DataRepository;
import co.zalnonia.mensajerosapp.util.PermissionsManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.mindorks.paracamera.Camera;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements View.OnClickListener so one onClick method handles every button, switching on the
 * view id.
 */
public class FragmentDetalleServicio extends BaseFragment implements View.OnClickListener {

    /**
     * State ids. accionActual takes one of these, and after the server accepts an action it is
     * written into mServicio's estadoServicioId. estadosAcciones compares the state against these
     * constants and also against the bare values 1, 6 and 12, which have no constant here.
     */
    public final static int ACEPTAR_SERVICIO = 2;
    public final static int RECOGER_SERVICIO = 3;
    public final static int ENTREGAR_SERVICIO = 4;
    public final static int FINALIZAR_SERVICIO = 5;
    public final static int DEVOLUCION_SERVICIO = 7;
    public final static int DEVOLUCION_FINALIZADA_SERVICIO = 13;
    public final static int RUTA_DEPENDENCIA_SERVICIO = 9;
    public final static int ENDEPENDENCIA_SERVICIO = 10;
    public final static int ENTREGADO_DEPENDENCIA_SERVICIO = 11;
    private View rootView;
    /**
     * Holds the same inflater as mLayoutInflater; both are set from the onCreateView argument.
     */
    private LayoutInflater inflater;
    /**
     * Holds one inflated direccion_row per DetalleServicio. displayServicio clears it and refills
     * it each time it runs.
     */
    private LinearLayout direccionesContainer;
    /**
     * Built in onCreateView. takePicture is called from btnTomarFoto, and getCameraBitmap is read
     * back in onActivityResult.
     */
    private Camera camera;

    /**
     * Target state of the action in progress. sendAction's success callback copies it into
     * mServicio, so onClick and the return dialogs set it before calling sendAction.
     */
    private int accionActual = 0;
    /**
     * Action code sent to the server. An empty string makes sendAction do nothing, which is how
     * the navigation, photo and transfer buttons skip the request.
     */
    private String accion = "";
    private String telefono = "";
    /**
     * Refreshed from DataRepository in both displayServicio and onClick, so the callbacks always
     * work on the repository's current service.
     */
    private Servicio mServicio;
    private MaterialButton btnLlamar;
    /**
     * Replaced on each charge reply with a request whose first two arguments depend on the status
     * code returned (see the btnCobrar case).
     */
    private AccionServicioRequest accionServicioRequest;
    private LayoutInflater mLayoutInflater;
    /**
     * Counts taps on btnCobrar. When it is exactly 2 at tap time, cobrado is reset.
     */
    private int intentosCobro = 0;
    /**
     * Set to true only when a charge reply carries status 200.
     */
    private boolean cobrado = false;

    /**
     * Inflates the layout and stores the views and inflater that displayServicio and
     * estadosAcciones read, so those assignments must come before the displayServicio call at the
     * end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;

        rootView = inflater.inflate(R.layout.fragment_detalle_servicio, container, false);
        mLayoutInflater = inflater;
        direccionesContainer = rootView.findViewById(R.id.direccionesContanier);
        // Every button goes to this.onClick. btnLlamar's listener is later replaced by
        // displayServicio's own anonymous listener, which is why onClick has no btnLlamar case.
        rootView.findViewById(R.id.btnAceptar).setOnClickListener(this);
        rootView.findViewById(R.id.btnRechazar).setOnClickListener(this);
        rootView.findViewById(R.id.btnRutaDependencia).setOnClickListener(this);
        rootView.findViewById(R.id.btnEsperaDependencia).setOnClickListener(this);
        rootView.findViewById(R.id.btnRecoger).setOnClickListener(this);
        rootView.findViewById(R.id.btnEntregar).setOnClickListener(this);
        rootView.findViewById(R.id.btnFinalizar).setOnClickListener(this);
        rootView.findViewById(R.id.btnFinalizarDomi).setOnClickListener(this);
        rootView.findViewById(R.id.btnTomarFoto).setOnClickListener(this);
        rootView.findViewById(R.id.btnDevolucion).setOnClickListener(this);
        rootView.findViewById(R.id.btnDevolucionFinalizada).setOnClickListener(this);
        rootView.findViewById(R.id.btnTransfer).setOnClickListener(this);
        rootView.findViewById(R.id.btnEntregadoAlmacen).setOnClickListener(this);
        rootView.findViewById(R.id.btnLlamar).setOnClickListener(this);
        rootView.findViewById(R.id.btnCobrar).setOnClickListener(this);

        // Stored in a field so displayServicio and sendAction can change its visibility and
        // listener without looking it up again.
        btnLlamar = rootView.findViewById(R.id.btnLlamar);

        // Built against this fragment, so the photo result comes back through this fragment's
        // onActivityResult. The file name gets a timestamp taken once, when the view is created.
        camera = new Camera.Builder()
                .resetToCorrectOrientation(true)// it will rotate the camera bitmap to the correct orientation from meta data
                .setTakePhotoRequestCode(1)
                .setDirectory("pics")
                .setName("ali_" + System.currentTimeMillis())
                .setImageFormat("jpeg")
                .setCompression(75)
                .setImageHeight(400)// it will try to achieve this height as close as possible maintaining the aspect ratio;
                .build( FragmentDetalleServicio.this);


        // Runs after all the view fields above are assigned, because it reads rootView,
        // direccionesContainer and btnLlamar.
        displayServicio();

        // Asks for the app's permissions up front. The direct call in the usuario branch of
        // btnLlamar depends on CALL_PHONE.
        PermissionsManager.getInstance(getActivity()).checkAllPermissions();

        return rootView;
    }

    /**
     * Renders mServicio into the view. Most panels start hidden and are shown only for states 2 to
     * 4, the range used throughout this file for an active service. It ends with estadosAcciones,
     * so button visibility always reflects the state just read.
     */
    public void displayServicio() {

        // Reloads from the repository on every call. When it is null, control jumps to the else
        // branch at the end, which returns to the pending list.
        mServicio = DataRepository.getInstance().getCurrentService();

        if (mServicio != null) {

            // First pass at btnCobrar: shown only when the service has a version. estadosAcciones
            // may hide it again.
            if (mServicio.getVersion() != null) {
                rootView.findViewById(R.id.btnCobrar).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.btnCobrar).setVisibility(View.GONE);
            }

            // Hidden by default. It is shown only for tipoServicioId 11 with a state from 2 to 4
            // and a userId other than 8194, although the points are fetched for that type and
            // range whatever the userId.
            rootView.findViewById(R.id.pnlTransferencia).setVisibility(View.GONE);
            if (mServicio.getTipoServicioId() == 11 && mServicio.getEstadoServicioId() > 1 && mServicio.getEstadoServicioId() < 5) {
                {
                    if (mServicio.getUserId() != 8194)
                        rootView.findViewById(R.id.pnlTransferencia).setVisibility(View.VISIBLE);

                    // Progress stays up until one of the two callbacks below hides it.
                    RestServiceClient.getInstance().showProgress(getActivity(), true, "Obteniendo puntos");

                    RestServiceClient.getInstance()
                            .getZalnoNiaService()
                            .puntos(RestServiceClient.getInstance().getToken(), mServicio.getUserId())
                            .enqueue(new Callback<SimpleResponse<List<Punto>>>() {
                                // Fills dropPuntos, the spinner that btnTransfer reads with
                                // getSelectedItem.
                                @Override
                                public void onResponse(Response<SimpleResponse<List<Punto>>> response, Retrofit retrofit) {
                                    // An error status carries no body, so it is reported as a failure.
                                    if (!response.isSuccess()) {
                                        onFailure(new Exception(response.message()));
                                        return;
                                    }
                                    RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                                    // Casts the deserialized list to ArrayList for the adapter.
                                    // The progress is already hidden, so a null list just leaves
                                    // the spinner without an adapter and shows no message.
                                    ArrayList<Punto> puntos = (ArrayList<Punto>) response.body().getResponse();
                                    if (puntos != null) {
                                        Resources res = getResources();
                                        Spinner spinner = rootView.findViewById(R.id.dropPuntos);
                                        PuntosAdapter puntoAdapter = new PuntosAdapter(getActivity(), R.layout.punto_item, puntos, res);
                                        spinner.setAdapter(puntoAdapter);

                                        Snackbar.make(getActivity().findViewById(R.id.mainApp), "Puntos cargados", Snackbar.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                                    Snackbar.make(getActivity().findViewById(R.id.mainApp), "ERROR: puntos..." + t.getMessage(), Snackbar.LENGTH_LONG).show();
                                }
                            });
                }
            }

            ((TextView) rootView.findViewById(R.id.txtDetalleTipoServicio)).setText(mServicio.getTipoServicio().getNombre().toUpperCase());
            ((TextView) rootView.findViewById(R.id.txtDescripcionTipoServicio)).setText(mServicio.getTipoServicio().getDescripcion());

            // Overrides the description set just above with the repository's catalogue entry for
            // this tipoServicioId, upper-cased, when one exists.
            TipoServicio tipo = DataRepository.getInstance().getTipoServicio(mServicio.getTipoServicioId());
            if (tipo != null)
                ((TextView) rootView.findViewById(R.id.txtDescripcionTipoServicio)).setText(tipo.getDescripcion().toUpperCase());

            ((TextView) rootView.findViewById(R.id.txtDetalleFechaRecogida)).setText(mServicio.getFechaRecogida());

            // A service either has a Cliente, with separate phone fields, or only a usuario string
            // of the form name/phone. Each branch installs its own call listener.
            if (mServicio.getCliente() != null) {
                // Contact details and the call button appear only in states 2 to 4. Otherwise the
                // text is cleared and the button hidden.
                if (mServicio.getEstadoServicioId() > 1 && mServicio.getEstadoServicioId() < 5) {
                    btnLlamar.setVisibility(View.VISIBLE);
                    (( TextView ) rootView.findViewById(R.id.txtDetalleCliente)).setText(mServicio.getCliente().getNombre() + "/" + mServicio.getCliente().getCelular());
                } else {
                    (( TextView ) rootView.findViewById(R.id.txtDetalleCliente)).setText("");
                    btnLlamar.setVisibility(View.GONE);
                }
                // Replaces the onClick dispatch set in onCreateView for this button.
                btnLlamar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Requires a non-null celular, so a client with only telefono never
                        // reaches the dial code.
                        if (mServicio.getCliente() != null && mServicio.getCliente().getCelular() != null) {
                            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                            // Number choice, in order: a 10-character celular, a 10-character
                            // telefono, any non-blank celular, then any non-blank telefono. For
                            // example, celular "12345" and telefono "0123456789" dial the
                            // telefono. If none matches, the intent carries no number and the
                            // dialer opens empty.
                            if (mServicio.getCliente().getCelular() != null && mServicio.getCliente().getCelular().trim().length() == 10) {
                                phoneIntent.setData(Uri.parse("tel:" + mServicio.getCliente().getCelular().trim()));
                            } else if (mServicio.getCliente().getTelefono() != null && mServicio.getCliente().getTelefono().trim().length() == 10) {
                                phoneIntent.setData(Uri.parse("tel:" + mServicio.getCliente().getTelefono().trim()));
                            } else if (mServicio.getCliente().getCelular() != null && mServicio.getCliente().getCelular().trim().length() > 0) {
                                phoneIntent.setData(Uri.parse("tel:" + mServicio.getCliente().getCelular().trim()));
                            } else if (mServicio.getCliente().getTelefono() != null && mServicio.getCliente().getTelefono().trim().length() > 0) {
                                phoneIntent.setData(Uri.parse("tel:" + mServicio.getCliente().getTelefono().trim()));

                            }

                            startActivity(phoneIntent);
                        }
                    }
                });
            } else {

                // Splits the usuario text on "/" and dials the second part. For "NOMBRE/5550001",
                // telefonos[1] is "5550001"; text without a "/" gives one part and the button does
                // nothing. getUsuario must be non-null in this branch because split is called on
                // it directly.
                final String[] telefonos = mServicio.getUsuario().split("/");
                if (mServicio.getEstadoServicioId() > 1 && mServicio.getEstadoServicioId() < 5) {
                    btnLlamar.setVisibility(View.VISIBLE);
                    (( TextView ) rootView.findViewById(R.id.txtDetalleCliente)).setText(mServicio.getUsuario());

                } else {
                    (( TextView ) rootView.findViewById(R.id.txtDetalleCliente)).setText("");
                    btnLlamar.setVisibility(View.GONE);
                }
                btnLlamar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (telefonos != null && telefonos.length > 1) {
                            // ACTION_CALL places the call directly and needs the CALL_PHONE
                            // permission; checkAllPermissions in onCreateView asks for
                            // permissions. Without it the dialer opens with the number instead.
                            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                            phoneIntent.setData(Uri.parse("tel:" + telefonos[1]));
                            try {
                                startActivity(phoneIntent);
                            } catch (SecurityException e) {
                                startActivity(phoneIntent.setAction(Intent.ACTION_DIAL));
                            }
                        }
                    }
                });
            }
            ((TextView) rootView.findViewById(R.id.txtDetalleIdaVuelta)).setText("IDA Y VUELTA: " + (mServicio.getIdaVuelta() == 1 ? "Si" : "No"));
            ((TextView) rootView.findViewById(R.id.txtDetalleDescripcion)).setText(mServicio.getDescripcion());
            ((TextView) rootView.findViewById(R.id.txtDetalleDistancia)).setText(mServicio.getTotalKilometros() + " Kms");


            // Uses the device's default-locale currency format for both the total and the declared
            // value.
            NumberFormat format = NumberFormat.getCurrencyInstance();
            ((TextView) rootView.findViewById(R.id.txtDetallePrecio)).setText(format.format(mServicio.getTotal()));
            ((TextView) rootView.findViewById(R.id.txtDetalleValoreDeclaro)).setText(format.format(mServicio.getValorDeclarado()));

            // Cleared first so that repeated displayServicio calls, for example after onClick
            // reloads the service, do not duplicate rows.
            direccionesContainer.removeAllViews();

            List<DetalleServicio> detalle = mServicio.getDetalleServicios();
            if (detalle != null) {
                // Numbers the rows from 1. Only the first address is shortened by parseAddress,
                // and only while the state is 1. Any exception falls back to the full upper-cased
                // address; for example "CALLE 8 #1" asks for a substring past its end and is shown
                // whole.
                int i = 1;
                for (DetalleServicio detalleServicio : detalle) {
                    View row = mLayoutInflater.inflate(R.layout.direccion_row, direccionesContainer, false);
                    String text = detalleServicio.getDireccion().toUpperCase();

                    if (i == 1) {
                        try {
                            if (mServicio.getEstadoServicioId() == 1) {
                                text = parseAddress(detalleServicio.getDireccion().toUpperCase());
                            }
                        } catch (Exception e) {
                            text = detalleServicio.getDireccion().toUpperCase();
                        }
                    }

                    ((TextView) row.findViewById(R.id.txtDireccionRow)).setText(i + "." + text);
                    direccionesContainer.addView(row);
                    i++;
                }
            }

            // Runs after the fields are filled, because it also hides the distance and round-trip
            // rows for tipoServicioId 7.
            estadosAcciones();

            // Hidden first, then shown again only for states 2 to 4 when datosExtras is present.
            rootView.findViewById(R.id.layoutProductos).setVisibility(View.GONE);

            if (mServicio.getEstadoServicioId() > 1 && mServicio.getEstadoServicioId() < 5 && mServicio.getDatosExtras() != null) {
                rootView.findViewById(R.id.layoutProductos).setVisibility(View.VISIBLE);
                try {
                    fillProductos(mServicio);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // With no current service there is nothing to show, so the user is sent back to the
            // pending list.
            mFragmentInterface.swap(FragmentListaPendientes.class, true);
        }

    }

    /**
     * Sets button visibility in three branches keyed on estadoServicioId, then lets the userId
     * 8194 block override most of them with one next-step button. Aceptar and Rechazar are set
     * only in the three branches, and btnDevolucionFinalizada only in the 8194 block.
     */
    public void estadosAcciones() {
        // Hidden up front; the only place that shows it is the userId 8194 block with state 12.
        rootView.findViewById(R.id.btnEntregadoAlmacen).setVisibility(View.GONE);
        // First branch: any state other than 1, 5, 6 and 7, meaning the service is accepted and in
        // progress. Pickup, delivery, finish and photo are offered.
        if( mServicio.getEstadoServicioId()!=1 && mServicio.getEstadoServicioId()!=FINALIZAR_SERVICIO && mServicio.getEstadoServicioId()!=6 && mServicio.getEstadoServicioId()!=DEVOLUCION_SERVICIO) {
            rootView.findViewById(R.id.btnAceptar).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnRechazar).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnRutaDependencia).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnEsperaDependencia).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnRecoger).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btnEntregar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btnFinalizar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btnTomarFoto).setVisibility(View.VISIBLE);


            // A return is offered only for tipoServicioId 11 and 7.
            if (mServicio.getTipoServicioId() == 11 ||
                    mServicio.getTipoServicioId() == 7) {
                rootView.findViewById(R.id.btnDevolucion).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.btnDevolucion).setVisibility(View.GONE);
            }

            // tipoServicioId 7 hides the distance and round-trip rows.
            if(mServicio.getTipoServicioId()==7){
                LinearLayout linearLayoutDistancia = rootView.findViewById(R.id.linearDistancia);
                linearLayoutDistancia.setVisibility(View.GONE);

                LinearLayout linearLayoutIdaVuelta = rootView.findViewById(R.id.linearIdaVuelta);
                linearLayoutIdaVuelta.setVisibility(View.GONE);

            }

            // For tipoServicioId 11, btnCobrar ends up visible exactly when version is non-null,
            // the same rule displayServicio applies.
            if( mServicio.getTipoServicioId()==11 ) {
                rootView.findViewById(R.id.btnCobrar).setVisibility(View.VISIBLE);


                if (mServicio.getVersion() != null) {
                    rootView.findViewById(R.id.btnCobrar).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.btnCobrar).setVisibility(View.GONE);
                }
            }
            // The block at the end of the method resets both dependency buttons again, so for this
            // user only the hidden btnCobrar from this block survives.
            if( mServicio.getUserId()==8194 ) {
                rootView.findViewById(R.id.btnCobrar).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnRutaDependencia).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btnEsperaDependencia).setVisibility(View.VISIBLE);
            }

        } else if( mServicio.getEstadoServicioId()!=FINALIZAR_SERVICIO && mServicio.getEstadoServicioId()!=6 && mServicio.getEstadoServicioId()!=DEVOLUCION_SERVICIO) {
            if(mServicio.getEstadoServicioId()==ENTREGAR_SERVICIO) {
                rootView.findViewById(R.id.btnAceptar).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnRechazar).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnRutaDependencia).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnEsperaDependencia).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnRecoger).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnEntregar).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnFinalizar).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btnTomarFoto).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btnDevolucion).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btnCobrar).setVisibility(View.GONE);
            } else {
                // State 1 (offered, not yet accepted): only Aceptar and Rechazar show.
                rootView.findViewById(R.id.btnAceptar).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btnRechazar).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btnRutaDependencia).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnEsperaDependencia).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnRecoger).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnEntregar).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnFinalizar).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnTomarFoto).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnDevolucion).setVisibility(View.GONE);
                rootView.findViewById(R.id.btnCobrar).setVisibility(View.GONE);
            }
        } else {
            // States 5, 6 and 7: every action button is hidden.
            rootView.findViewById(R.id.btnAceptar).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnRechazar).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnRutaDependencia).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnEsperaDependencia).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnRecoger).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnEntregar).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnFinalizar).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnTomarFoto).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnDevolucion).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnCobrar).setVisibility(View.GONE);
        }

        // userId 8194 follows a fixed chain in which each state shows only its next step: 2 →
        // RutaDependencia (to 9), 9 → EsperaDependencia (to 10), 10 → Recoger (to 3), 3 → Entregar
        // (to 4) plus Devolucion, 4 → Finalizar, 12 → EntregadoAlmacen (to 11), 11 → Finalizar,
        // and 7 → DevolucionFinalizada (to 13).
        if( mServicio.getUserId()==8194 ) {
            rootView.findViewById(R.id.btnRutaDependencia).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnEsperaDependencia).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnRecoger).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnEntregar).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnTomarFoto).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnFinalizar).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnDevolucion).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnDevolucionFinalizada).setVisibility(View.GONE);


            if( mServicio.getEstadoServicioId() == ACEPTAR_SERVICIO ) {
                rootView.findViewById(R.id.btnRutaDependencia).setVisibility(View.VISIBLE);
            } else if( mServicio.getEstadoServicioId() == RUTA_DEPENDENCIA_SERVICIO ) {
                rootView.findViewById(R.id.btnEsperaDependencia).setVisibility(View.VISIBLE);
            } else if (mServicio.getEstadoServicioId() == ENDEPENDENCIA_SERVICIO) {
                rootView.findViewById(R.id.btnRecoger).setVisibility(View.VISIBLE);
            } else if (mServicio.getEstadoServicioId() == ENTREGAR_SERVICIO) {
                rootView.findViewById(R.id.btnFinalizar).setVisibility(View.VISIBLE);
            } else if (mServicio.getEstadoServicioId() == 12) {
                rootView.findViewById(R.id.btnEntregadoAlmacen).setVisibility(View.VISIBLE);
            } else if (mServicio.getEstadoServicioId() == ENTREGADO_DEPENDENCIA_SERVICIO) {
                rootView.findViewById(R.id.btnFinalizar).setVisibility(View.VISIBLE);
            } else if( mServicio.getEstadoServicioId() == RECOGER_SERVICIO ) {
                rootView.findViewById(R.id.btnEntregar).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btnDevolucion).setVisibility(View.VISIBLE);
            } else if( mServicio.getEstadoServicioId() == DEVOLUCION_SERVICIO ) {
                rootView.findViewById(R.id.btnDevolucionFinalizada).setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Re-encodes the camera bitmap as JPEG at quality 100 and uploads the raw bytes for this
     * service. A null bitmap sends nothing.
     */
    private void sendPicture(final Bitmap imgBitmap) {

        if (imgBitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bb = bos.toByteArray();

            // The bytes are sent directly as the request body with a multipart/form-data media
            // type; no form parts are built here.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), bb);
            RestServiceClient.getInstance().showProgress(getActivity(), true, "Subiendo foto...");
            RestServiceClient.getInstance()
                    .getZalnoNiaService()
                    .uploadFoto(
                            RestServiceClient.getInstance().getToken()
                            , mServicio.getId()
                            , requestBody
                    )
                    .enqueue(new Callback<SimpleResponse<String>>() {
                        @Override
                        public void onResponse(Response<SimpleResponse<String>> response, Retrofit retrofit) {
                            // Retrofit calls onResponse for any HTTP reply, so an error status or
                            // an error answer is reported as a failed upload.
                            if (!response.isSuccess() || response.body().isError()) {
                                onFailure(null);
                                return;
                            }
                            RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                            Snackbar.make(getActivity().findViewById(R.id.mainApp), "FOTO GUARDADA EXITOSAMENTE!", Snackbar.LENGTH_LONG).show();
                            // This is the only place that sets isFoto to true, which btnFinalizar
                            // and btnDevolucion require for tipoServicioId 7.
                            mServicio.setIsFoto(true);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                            Snackbar.make(getActivity().findViewById(R.id.mainApp), "ERROR: FOTO NO SUBIO!, INTENTE DE NUEVO", Snackbar.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Receives the result of camera.takePicture. Other request codes are only passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Camera.REQUEST_TAKE_PHOTO) {
            Bitmap bitmap = camera.getCameraBitmap();
            // isFoto is cleared before the upload, so it is true again only after sendPicture's
            // upload succeeds. A failed upload keeps finish and return blocked for tipoServicioId 7.
            mServicio.setIsFoto(false);
            // A cancelled or failed capture yields no bitmap. Only a toast is shown, and isFoto
            // stays false.
            if (bitmap != null) {
                sendPicture(bitmap);
            } else {
                Toast.makeText(getActivity(), "No se tomo la foto", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps each button to an action code and target state. Cases that end in break fall through to
     * sendAction at the bottom; cases that return either only navigate or send their request later
     * from a dialog or callback. Cases that set accion to "" reach sendAction but send nothing.
     */
    @Override
    public void onClick(View view) {
        // Re-read so every case works on the repository's current service rather than the one
        // captured at display time.
        mServicio = DataRepository.getInstance().getCurrentService();

        switch (view.getId()) {
            case R.id.btnAceptar:
                accion = "ASSIGNED";
                accionActual = ACEPTAR_SERVICIO;
                break;
            case R.id.btnRechazar:
                // Rejecting sends nothing to the server; it only returns to the pending list.
                mFragmentInterface.swap(FragmentListaPendientes.class, true);
                return;
            case R.id.btnRutaDependencia:
                accion = "RUTA_DEPENDENCIA";
                accionActual = RUTA_DEPENDENCIA_SERVICIO;
                break;
            case R.id.btnEsperaDependencia:
                accion = "ESPERA_DEPENDENCIA";
                accionActual = ENDEPENDENCIA_SERVICIO;
                break;
            case R.id.btnRecoger:
                accion = "PICKING";
                accionActual = RECOGER_SERVICIO;
                break;
            case R.id.btnEntregadoAlmacen:
                accion = "Entregado Almacen";
                accionActual = ENTREGADO_DEPENDENCIA_SERVICIO;
                break;
            case R.id.btnEntregar:
                accion = "DELIVERED";
                accionActual = ENTREGAR_SERVICIO;
                break;
            case R.id.btnDevolucionFinalizada:
                accion = "Devolucion Finalizada";
                accionActual = DEVOLUCION_FINALIZADA_SERVICIO;
                break;
            case R.id.btnFinalizar:

                // For tipoServicioId 7, finishing needs a photo that has been uploaded
                // successfully.
                if (mServicio.getTipoServicioId() == 7 && mServicio.getIsFoto() == false) {
                    Snackbar.make(getActivity().findViewById(R.id.mainApp), "Debe tomar una foto para poder finalizar!", Snackbar.LENGTH_LONG).show();
                    return;
                }
                // accion is empty, so the sendAction call at the bottom sends nothing. Finishing
                // continues in FragmentFinalizarServicio.
                accion = "";
                accionActual = FINALIZAR_SERVICIO;
                mFragmentInterface.swap(FragmentFinalizarServicio.class, false);
                break;
            case R.id.btnTransfer: {
                accion = "";
                Log.e("item", "item:" + ((Spinner) rootView.findViewById(R.id.dropPuntos)).getSelectedItemPosition() );
                // getSelectedItem is null when the spinner has no adapter or items, for example
                // when the points never loaded, and then the tap does nothing.
                final Punto punto = (Punto) ( (Spinner) rootView.findViewById(R.id.dropPuntos)).getSelectedItem();
                if( punto != null ) {
                    // The request is sent only from the "Si" button. Success just shows the
                    // server's message and does not change the local state.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Atención!")
                            .setMessage(String.format("Estas seguro de marcar este pedido como tranferencia a %s este pedido?", punto.getNombre() ) )
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    RestServiceClient.getInstance().showProgress(getActivity(), true, "Notificando transferencia...");
                                    RestServiceClient.getInstance()
                                            .getZalnoNiaService()
                                            .transferencia(RestServiceClient.getInstance().getToken(),
                                                    new TransferenciaServicioRequest(mServicio.getId(), punto.getId()))
                                            .enqueue(new Callback<SimpleResponse<String>>() {
                                                @Override
                                                public void onResponse(Response<SimpleResponse<String>> response, Retrofit retrofit) {
                                                    if (!response.isSuccess()) {
                                                        onFailure(new Exception(response.message()));
                                                        return;
                                                    }
                                                    RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                                                    SimpleResponse<String> simpleResponse = response.body();
                                                    Snackbar.make(getActivity().findViewById(R.id.mainApp), simpleResponse.getMessage(), Snackbar.LENGTH_LONG).show();
                                                }

                                                @Override
                                                public void onFailure(Throwable t) {
                                                    RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                                                    Snackbar.make(getActivity().findViewById(R.id.mainApp), "Error notificando la transferencia: " + t.getMessage(), Snackbar.LENGTH_LONG).show();
                                                }
                                            });
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                }
            }
            // accion was set to "", so falling through to sendAction sends nothing.
            break;
            case R.id.btnTomarFoto:

                // The photo result arrives later in onActivityResult. A failure to launch the
                // camera is logged and shown as a toast.
                accion = "";
                try {
                    camera.takePicture();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "No se tomo la foto", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnDevolucion:

                // The same photo rule as finishing applies to returns for tipoServicioId 7.
                if (mServicio.getTipoServicioId() == 7 && mServicio.getIsFoto() == false) {
                    Snackbar.make(getActivity().findViewById(R.id.mainApp), "Debe tomar una foto para poder generar una devolución!", Snackbar.LENGTH_LONG).show();
                    return;
                }

                // Users with these ids get the cause and sub-cause dialog. Every other user gets a
                // dialog with only a free-text reason.
                if (mServicio.getUserId() != 12043 &&
                        mServicio.getUserId() != 7792 &&
                        mServicio.getUserId() != 16117 &&
                        mServicio.getUserId() != 16007 &&
                        mServicio.getUserId() != 8225 &&
                        mServicio.getUserId() != 16110 &&
                        mServicio.getUserId() != 16170 &&
                        mServicio.getUserId() != 16390 &&
                        mServicio.getUserId() != 16447 ) {

                    LayoutInflater li = LayoutInflater.from(getActivity());
                    View promptsView = li.inflate(R.layout.prompts, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setView(promptsView);

                    final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);

                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The positive button closes the dialog even when the reason
                                    // is empty, so after the message the user must tap Devolucion
                                    // again.
                                    if (userInput.getText().length() > 0) {
                                        accion = "RETURNED";
                                        accionActual = DEVOLUCION_SERVICIO;
                                        // Only the reason is sent; causa, subcausa and observacion
                                        // are null.
                                        sendAction(accion, userInput.getText().toString(), null, null, null);
                                    } else {
                                        Snackbar.make(getActivity().findViewById(R.id.mainApp), "Debe de escribir un motivo de devolución!", Snackbar.LENGTH_LONG).show();
                                    }

                                }
                            })
                            .setNegativeButton("Cancelar",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                } else {

                    LayoutInflater li = LayoutInflater.from(getActivity());
                    View promptsView = li.inflate(R.layout.causas_bright, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setView(promptsView);

                    final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
                    final Spinner dropCausa = promptsView.findViewById(R.id.dropCausa);
                    final Spinner dropSubCausa = promptsView.findViewById(R.id.dropSubCausa);

                    // Position 0 holds an empty placeholder Causa, followed by top-level causes
                    // (those with a null idCausa). The placeholder is what the position check
                    // below rejects.
                    final ArrayList<Causa> newCausas = new ArrayList<>();
                    newCausas.add(new Causa());
                    for(Causa causa:mServicio.getCausas()) {
                        if( causa.getIdCausa() == null )
                            newCausas.add(causa);
                    }

                    CausaAdapter causaAdapter = new CausaAdapter(getActivity(), newCausas );
                    dropCausa.setAdapter(causaAdapter);

                    dropCausa.setOnItemSelectedListener( new Spinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> view, View v, int position, long id) {
                            Log.e("@Causas", "Causas clicked" );
                            // Rebuilds the sub-cause list each time a cause is chosen: a
                            // placeholder and then the causes whose idCausa equals the chosen id
                            // as a decimal string. For example, a cause with id 4 lists the
                            // entries with idCausa "4". A chosen id of 0 leaves the list empty.
                            Causa causa = newCausas.get(position);
                            final ArrayList<Causa> subcausas = new ArrayList<>();
                            if( causa.getId() != 0 ) {
                                subcausas.add(new Causa());
                                for( Causa subCausa:mServicio.getCausas() ) {
                                    if ( subCausa.getIdCausa() != null && Integer.toString(causa.getId()).compareTo(subCausa.getIdCausa()) == 0 ) {
                                        subcausas.add(subCausa);
                                    }
                                }

                            }

                            CausaAdapter causaAdapter = new CausaAdapter(getActivity(), subcausas );
                            dropSubCausa.setAdapter(causaAdapter);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentAdapter) {

                        }
                    });

                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Causa causa = (Causa) dropCausa.getSelectedItem();
                                    Causa subCausa = (Causa) dropSubCausa.getSelectedItem();
                                    // A position of 0 or less covers both the placeholder at 0 and
                                    // -1, which an empty spinner reports when nothing is selected.
                                    if( dropCausa.getSelectedItemPosition() <= 0 ) {
                                        Snackbar.make(getActivity().findViewById(R.id.mainApp), "Debe de seleccionar una Causa de devolución!", Snackbar.LENGTH_LONG).show();
                                    } else if( dropSubCausa.getSelectedItemPosition() <= 0 ) {
                                        Snackbar.make(getActivity().findViewById(R.id.mainApp), "Debe de seleccionar una SubCausa de devolución!", Snackbar.LENGTH_LONG).show();
                                    } else if (userInput.getText().length() == 0) {
                                        Snackbar.make(getActivity().findViewById(R.id.mainApp), "Debe de escribir un motivo de devolución!", Snackbar.LENGTH_LONG).show();
                                    } else {
                                        accion = "RETURNED";
                                        accionActual = DEVOLUCION_SERVICIO;
                                        // The typed text is sent both as the reason and as the
                                        // observation, together with the chosen cause and
                                        // sub-cause ids.
                                        sendAction(accion, userInput.getText().toString(), Integer.toString(causa.getId()), Integer.toString(subCausa.getId()), userInput.getText().toString() );
                                    }

                                }
                            })
                            .setNegativeButton("Cancelar",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }

                // Returns so the bottom sendAction is not called; the dialog sends the return
                // itself.
                return;
            case R.id.btnCobrar: {

                Log.e("bton", "cobarr");
                // On the third tap the counter is 2 before the increment, so cobrado is cleared;
                // from then on the counter keeps rising and the reset does not happen again.
                if (intentosCobro == 2) {
                    cobrado = false;
                }
                intentosCobro++;
                // Charges using the service's codigoPedidoCliente and id. The progress shown next
                // is hidden by both callbacks.
                Call<StatusResponse> call = RestServiceClient.getInstance().getZalnoNiaService().cobrar(RestServiceClient.getInstance().getToken(), new CobroRequest(mServicio.getCodigoPedidoCliente(), mServicio.getId()));
                RestServiceClient.getInstance().showProgress(getActivity(), true, "Cobrando...");
                call.enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Response<StatusResponse> response, Retrofit retrofit) {
                        if (!response.isSuccess()) {
                            onFailure(new Exception(response.message()));
                            return;
                        }
                        RestServiceClient.getInstance().showProgress(getActivity(), false, "Cobrando...");
                        String msg = response.body().getMessage();
                        int estado = response.body().getStatus();


                        // Branches on the status field in the reply body, not on the HTTP code.
                        // Each case shows the server's message in the same dialog and differs only
                        // in the request it stores.
                        switch (estado) {

                            case 200:
                                // Status 200 builds ("C", "C", 3) and is the only case that sets
                                // cobrado.
                                accionServicioRequest = new AccionServicioRequest("C", "C", 3);

                                new MaterialDialog.Builder(getActivity())
                                        .title("Compra Servicio")
                                        .content(msg)
                                        .positiveText("Entendido!")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                            }
                                        }).show();

                                cobrado = true;

                                break;

                            case 401:
                                // Statuses 401, 403, 409 and 412 all build ("N", "N", 3).
                                accionServicioRequest = new AccionServicioRequest("N", "N", 3);

                                new MaterialDialog.Builder(getActivity())
                                        .title("Compra Servicio")
                                        .content(msg)
                                        .positiveText("Entendido!")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                            }
                                        }).show();

                                break;

                            case 403:
                                accionServicioRequest = new AccionServicioRequest("N", "N", 3);

                                new MaterialDialog.Builder(getActivity())
                                        .title("Compra Servicio")
                                        .content(msg)
                                        .positiveText("Entendido!")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                            }
                                        }).show();

                                break;
                            case 409:
                                accionServicioRequest = new AccionServicioRequest("N", "N", 3);

                                new MaterialDialog.Builder(getActivity())
                                        .title("Compra Servicio")
                                        .content(msg)
                                        .positiveText("Entendido!")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                            }
                                        }).show();

                                break;
                            case 412:
                                accionServicioRequest = new AccionServicioRequest("N", "N", 3);

                                new MaterialDialog.Builder(getActivity())
                                        .title("Compra Servicio")
                                        .content(msg)
                                        .positiveText("Entendido!")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                            }
                                        }).show();

                                break;
                            case 503:
                                // Status 503 builds ("N", "C", 3).
                                accionServicioRequest = new AccionServicioRequest("N", "C", 3);

                                new MaterialDialog.Builder(getActivity())
                                        .title("Compra Servicio")
                                        .content(msg)
                                        .positiveText("Entendido!")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                            }
                                        }).show();

                                break;
                            default:
                                // Any other status builds the same request as 200 but leaves
                                // cobrado unchanged.
                                accionServicioRequest = new AccionServicioRequest("C", "C", 3);

                                new MaterialDialog.Builder(getActivity())
                                        .title("Compra Servicio")
                                        .content(msg)
                                        .positiveText("Entendido!")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                            }
                                        }).show();

                                break;
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A failed charge is only logged and the progress hidden; the user sees no
                        // message.
                        Log.e("Current service", String.valueOf(t.getMessage()));
                        RestServiceClient.getInstance().showProgress(getActivity(), false, "Cobrando...");
                    }
                });
            }
            return;
        }

        // Reached only by cases that end in break. Whether a request goes out depends on accion
        // being non-empty.
        sendAction(accion, "", null, null, null);

    }

    /**
     * Posts one state change for mServicio on behalf of the repository's mensajero. On success it
     * updates the local service to accionActual, which comes from the field and not from a
     * parameter, so callers must set it first. It then synchronizes and redraws the buttons. A
     * server-side error shows the message and returns to the pending list.
     */
    public void sendAction(String accion, String motivo, String causaId, String subCausaId, String observacion) {
        // An empty action code sends no request and shows no progress.
        if (!accion.isEmpty()) {
            RestServiceClient.getInstance().showProgress(getActivity(), true, "Enviando petición al servidor");
            RestServiceClient.getInstance()
                    .getZalnoNiaService()
                    .accionServicio(RestServiceClient.getInstance().getToken(),
                            new AccionServicioRequest(mServicio.getId(),
                                    DataRepository.getInstance().getMensajero().getId(), accion, motivo, causaId, subCausaId, observacion))
                    .enqueue(new Callback<SimpleResponse>() {
                        @Override
                        public void onResponse(Response<SimpleResponse> response, Retrofit retrofit) {
                            // An error status carries no body, so it is reported as a failure.
                            if (!response.isSuccess()) {
                                onFailure(null);
                                return;
                            }
                            RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                            if (response != null) {
                                SimpleResponse resultado = response.body();
                                if (!resultado.isError()) {
                                    // For example, btnRecoger sets accion "PICKING" and
                                    // accionActual 3. On success the service becomes state 3, the
                                    // call button stays visible because 3 is in 2 to 4, and
                                    // estadosAcciones shows the next buttons.
                                    mServicio.setEstadoServicioId(accionActual);
                                    mServicio.setEstadoServicio(DataRepository.getInstance().getEstadoServicio(accionActual));
                                    if (mServicio.getEstadoServicioId() > 1 && mServicio.getEstadoServicioId() < 5) {
                                        btnLlamar.setVisibility(View.VISIBLE);
                                    } else {
                                        btnLlamar.setVisibility(View.GONE);
                                    }
                                    // Accepting moves the service from the repository's pending
                                    // list to its active list.
                                    if (accionActual == ACEPTAR_SERVICIO) {
                                        DataRepository.getInstance().removeServicioPendiente(mServicio.getId());
                                        DataRepository.getInstance().addServicioActivo(mServicio);
                                    }

                                    // The success message waits for the sync, but estadosAcciones
                                    // below runs at once without waiting for it.
                                    RestServiceClient.getInstance().sincronizar(true, "Sincronizando...", new RestServiceClient.Callback() {
                                        @Override
                                        public void onResponse(boolean success) {
                                            if (success) {
                                                Snackbar.make(getActivity().findViewById(R.id.mainApp), "Petición procesada exitosamente", Snackbar.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                                    estadosAcciones();
                                } else {
                                    Snackbar.make(getActivity().findViewById(R.id.mainApp), resultado.getMessage(), Snackbar.LENGTH_LONG).show();
                                    // After a rejected action the user returns to the pending list
                                    // once the sync finishes, whether it succeeded or not.
                                    RestServiceClient.getInstance().sincronizar(true, "Sincronizando...", new RestServiceClient.Callback() {
                                        @Override
                                        public void onResponse(boolean success) {
                                            mFragmentInterface.swap(FragmentListaPendientes.class, true);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Both an HTTP error and a network failure end here with the same
                            // message.
                            Snackbar.make(getActivity().findViewById(R.id.mainApp), "Error en la petición, por favor contacte a Mensajeros ASAP o revise su conectividad", Snackbar.LENGTH_LONG).show();
                            RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                        }
                    });
        }
    }

    /**
     * Cuts a street address just after its house-number marker. The first marker found wins, in
     * the order "-", "# ", "#", "NO ", "NO. ", "NO.", "NO", "N. ", "N.", "N ", "N". With "-" the
     * text before it is kept; with any other marker the marker and the next two characters are
     * kept. For example, "CALLE 10 - 20" gives "CALLE 10 " and "CRA 5 # 12 34" gives "CRA 5 # 12".
     * Text without a marker comes back unchanged.
     */
    public String parseAddress(String calle) {
        int guion = calle.indexOf('-');
        if (guion != -1) {
            return calle.substring(0, guion);
        }

        int numreal = calle.indexOf("# ");
        if (numreal != -1) {
            // A marker closer than two characters to the end makes substring throw
            // StringIndexOutOfBoundsException. The caller in displayServicio catches it and shows
            // the full address.
            return calle.substring(0, numreal + 2 + 2);
        }

        int numreal1 = calle.indexOf("#");
        if (numreal1 != -1) {
            return calle.substring(0, numreal1 + 2 + 1);
        }

        // Every check from here on searches an upper-cased copy, so the markers also match
        // lower-case input even though the substring is taken from the original text.
        int no1 = calle.toUpperCase().indexOf("NO ");
        if (no1 != -1) {
            return calle.substring(0, no1 + 2 + 3);
        }
        int no2 = calle.toUpperCase().indexOf("NO. ");
        if (no2 != -1) {
            return calle.substring(0, no2 + 3 + 3);
        }
        int no3 = calle.toUpperCase().indexOf("NO.");
        if (no3 != -1) {
            return calle.substring(0, no3 + 2 + 3);
        }
        int no4 = calle.toUpperCase().indexOf("NO");
        if (no4 != -1) {
            return calle.substring(0, no4 + 2 + 2);
        }
        int n1 = calle.toUpperCase().indexOf("N. ");
        if (n1 != -1) {
            return calle.substring(0, n1 + 3 + 2);
        }
        int n2 = calle.toUpperCase().indexOf("N.");
        if (n2 != -1) {
            return calle.substring(0, n2 + 2 + 2);
        }
        int n3 = calle.toUpperCase().indexOf("N ");
        if (n3 != -1) {
            return calle.substring(0, n3 + 2 + 2);
        }

        int n4 = calle.toUpperCase().indexOf("N");
        if (n4 != -1) {
            return calle.substring(0, n4 + 1 + 2);
        }
        return calle;
    }

    /**
     * Replaces the product panel's rows with one TextView per line of datosExtras after
     * URL-decoding it as UTF-8. For example, "A%0AB" becomes two rows, "A" and "B", and URLDecoder
     * also turns any "+" into a space.
     */
    public void fillProductos(Servicio servicio) throws UnsupportedEncodingException {
        LinearLayout layoutProductos = rootView.findViewById(R.id.layoutProductos);
        layoutProductos.removeAllViews();
        for (String producto : URLDecoder.decode(servicio.getDatosExtras(), "UTF-8").split("\n")) {
            TextView row = new TextView(getActivity());
            row.setText(producto);
            layoutProductos.addView(row);
        }
    }
}
