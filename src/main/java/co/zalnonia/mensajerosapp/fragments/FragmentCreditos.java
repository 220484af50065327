/*
 * Shows the signed-in courier's credit balance and history, a connected/disconnected switch, a
 * form to request credits and a profile popup. onCreateView fetches the history, and the response
 * fills the screen through fillCreditos, which also stores the balance in totalCreditos. onClick
 * reads that balance to check a request before it is sent. The switch keeps its state in conectado
 * and writes it to the shared DataRepository courier only when the server accepts it. Without a
 * courier in DataRepository, the fragment asks the host for the PIN screen and sets up nothing
 * else.
 */
package co.zalnonia.mensajerosapp.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.model.Mensajero;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.services.request.ConectadoRequest;
import co.zalnonia.mensajerosapp.services.request.SolicitudCreditosRequest;
import co.zalnonia.mensajerosapp.services.response.HistorialCreditoResponse;
import co.zalnonia.mensajerosapp.services.response.SimpleResponse;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Both buttons use this fragment as their click listener, and onClick tells them apart by view id.
 */
public class FragmentCreditos extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private LayoutInflater mLayoutInflater;
    /**
     * Holds 0 until a successful history response reaches fillCreditos, so until then every
     * positive request fails the balance check in onClick.
     */
    private double totalCreditos;
    /**
     * Kept as a field so the close button's listener can dismiss the popup; each showPopup call
     * replaces it with a new window.
     */
    PopupWindow popupWindow;
    /**
     * 1 when connected and 0 when not, matching the toggle; the server callback reads it when the
     * answer arrives, not when the request was sent.
     */
    int conectado = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater mLayoutInflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = mLayoutInflater.inflate(R.layout.fragment_perfil_credito, container, false);
        this.mLayoutInflater = mLayoutInflater;
        rootView.findViewById(R.id.btnVerPerfil).setOnClickListener(this);
        rootView.findViewById(R.id.btnSolicitarCreditos).setOnClickListener(this);

        // The history call, the toggle and the profile all read the courier from DataRepository,
        // so none of them are set up without one.
        if (DataRepository.getInstance().getMensajero()!=null) {
            // The progress shown here is hidden in both callbacks, whatever the outcome.
            RestServiceClient.getInstance().showProgress(getActivity(), true, "Consultado creditos...");
            // The courier id is sent as text together with the session token from
            // RestServiceClient.
            RestServiceClient.getInstance().getZalnoNiaService().historialCreditos(RestServiceClient.getInstance().getToken(), String.valueOf(DataRepository.getInstance().getMensajero().getId())).enqueue(new Callback<HistorialCreditoResponse>() {
                @Override
                public void onResponse(Response<HistorialCreditoResponse> response, Retrofit retrofit) {
                    // getActivity() is null once the activity is gone before the answer arrives.
                    if (response.isSuccess() && getActivity() != null){
                        HistorialCreditoResponse estadoCreditoResponse = response.body();
                        // An answer flagged as an error fills nothing, so the balance stays at 0
                        // and the list stays empty.
                        if (!estadoCreditoResponse.isError()) {
                            fillCreditos(estadoCreditoResponse);
                        }
                    }
                    RestServiceClient.getInstance().showProgress(getActivity(), false, "Consultado creditos...");
                }

                @Override
                public void onFailure(Throwable t) {
                    RestServiceClient.getInstance().showProgress(getActivity(), false, "Consultado creditos...");
                    if (getActivity() != null)
                        Snackbar.make(getActivity().findViewById(R.id.mainApp), "error:"+t.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            });
        }else{
            mFragmentInterface.showPinScreen();
            // Without a courier there is nothing to show here, and the PIN screen replaces this one.
            return rootView;
        }

        ToggleButton toggle = rootView.findViewById(R.id.togglebutton);
        // The initial checked state comes from the stored courier, where 1 means checked.
        conectado = DataRepository.getInstance().getMensajero().getConectado();
        toggle.setChecked(conectado == 1);
        // The listener is attached after setChecked, so the initial state sends nothing to the
        // server; only user changes do.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state)
            {if (state) {
                    // The toggle is enabled
                    conectado = 1;
                } else
                    {
                    // The toggle is disabled
                    conectado = 0;
                }
                // Each change sends the new value at once; the toggle is not put back if the call
                // fails.
                RestServiceClient.getInstance().getZalnoNiaService().conectado(RestServiceClient.getInstance().getToken(), new ConectadoRequest(String.valueOf(DataRepository.getInstance().getMensajero().getId()),conectado)).enqueue(new Callback<SimpleResponse>() {
                    @Override
                    public void onResponse(Response<SimpleResponse> response, Retrofit retrofit) {
                        // An error status or an error answer leaves the courier as the server has it.
                        if (!response.isSuccess() || response.body().isError()) {
                            onFailure(null);
                            return;
                        }
                        RestServiceClient.getInstance().showProgress(getActivity(), false, "Conectando...");
                        // The stored courier changes only after the server accepts the new state.
                        DataRepository.getInstance().getMensajero().setConectado(conectado);
                        if (getActivity() != null)
                            Snackbar.make(getActivity().findViewById(R.id.mainApp), "Mensajero conectado", Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        RestServiceClient.getInstance().showProgress(getActivity(), false, "Conectando...");
                        if (getActivity() != null)
                            Snackbar.make(getActivity().findViewById(R.id.mainApp), "Error, no se conecto al mensajero, intenta de nuevo", Snackbar.LENGTH_LONG).show();
                    }
                });
            }
        });


        return rootView;
    }

    public void fillCreditos(HistorialCreditoResponse historialRespuesta){

        // The pattern shows whole numbers with grouping and no decimals, for example 15000 as
        // "$15,000" where the locale groups with commas; formatear2 gives "15,000".
        DecimalFormat formatear = new DecimalFormat("$###,###");
        DecimalFormat formatear2 = new DecimalFormat("###,###");
        TextView txtCreditos = rootView.findViewById(R.id.txtCreditos);
        txtCreditos.setText(formatear2.format(historialRespuesta.getCreditos()));
        // Saved for the upper-bound check on credit requests in onClick.
        totalCreditos = historialRespuesta.getCreditos();
        LinearLayout parent = rootView.findViewById(R.id.transaccionesContainer);

        // One transaction_item row is inflated per service and appended after any rows already in
        // the container.
        for (HistorialCreditoResponse.ServicioTotal st : historialRespuesta.getServicios()){
            View v = View.inflate(getActivity(), R.layout.transaccion_item, null);
            TextView txtFecha = v.findViewById(R.id.txtFechaCredito);
            txtFecha.setText(st.getFecha());
            TextView txtValor = v.findViewById(R.id.txtValorServicioMensajero);
            txtValor.setText(formatear.format(st.getValor()));
            TextView txtTotal = v.findViewById(R.id.txtTotalCreditoAnterior);
            // Shows the credit total stored with that service entry, using the same grouping
            // without the dollar sign.
            txtTotal.setText(formatear2.format(st.getCreditoActual()));
            parent.addView(v);
        }
    }

    @Override
    public void onClick(View v) {
        // Builds a dialog with a number-only field; the checks and the request run only when
        // "Solicitar" is pressed.
        if (v.getId()==R.id.btnSolicitarCreditos) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Cantidad de creditos a solicitar?");
            final EditText input = new EditText(getActivity());
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(input);
            builder.setPositiveButton("Solicitar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checked before parsing because Double.parseDouble throws
                    // NumberFormatException on an empty string.
                    if (input.getText().toString().isEmpty()) {
                        Snackbar.make(getActivity().findViewById(R.id.mainApp), "No puedes solicitar 0 creditos!", Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    double valorSolicitado = Double.parseDouble(input.getText().toString());
                    // Zero is rejected here too, although the message speaks only of negative
                    // amounts.
                    if (valorSolicitado<=0) {
                        Snackbar.make(getActivity().findViewById(R.id.mainApp), "Ups! No deberias de solicitar una cantidad de creditos negativa!", Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    // With a balance of 120, an input of 150 stops here, while 120 passes and is
                    // sent.
                    if (valorSolicitado>totalCreditos) {
                        Snackbar.make(getActivity().findViewById(R.id.mainApp), "No puedes solicitar más creditos de los disponibles!", Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    RestServiceClient.getInstance().showProgress(getActivity(), true, "Solicitando creditos...");
                    // The request carries the text exactly as typed, not the parsed number.
                    RestServiceClient.getInstance().getZalnoNiaService().solicitar(RestServiceClient.getInstance().getToken(),new SolicitudCreditosRequest(String.valueOf(DataRepository.getInstance().getMensajero().getId()),input.getText().toString())).enqueue(new Callback<SimpleResponse>() {
                        @Override
                        public void onResponse(Response<SimpleResponse> response, Retrofit retrofit) {
                            if (response.isSuccess() && getActivity() != null){
                                SimpleResponse estadoCreditoResponse = response.body();
                                // The server's message is shown as it comes, whether the answer
                                // reports success or an error.
                                Snackbar.make(getActivity().findViewById(R.id.mainApp), estadoCreditoResponse.getMessage(), Snackbar.LENGTH_LONG).show();
                            }
                            RestServiceClient.getInstance().showProgress(getActivity(), false, "Consultado creditos...");
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            RestServiceClient.getInstance().showProgress(getActivity(), false, "Consultado creditos...");
                            if (getActivity() != null)
                                Snackbar.make(getActivity().findViewById(R.id.mainApp), "error:"+t.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    });

                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closing the dialog sends nothing.
                    dialog.cancel();
                }
            });

            builder.show();
        }else if (v.getId()==R.id.btnVerPerfil){
            showPopup(v);
        }
    }


    /**
     * Does nothing when there is no stored courier.
     */
    public void showPopup(View anchor) {
        Mensajero mensajero = DataRepository.getInstance().getMensajero();
        if (mensajero!=null) {
            View popupView = getActivity().getLayoutInflater().inflate(R.layout.fragment_perfil_mensajero, null);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The base address can be replaced through the mensajeros.web.url system property; a
            // photo named "abc.jpg" gives that base plus "backend/web/uploads/mini_abc.jpg".
            String url = System.getProperty("mensajeros.web.url", "https://control.app-backend.example/") + "backend/web/uploads/mini_"+mensajero.getFoto();
            ImageView imgFoto = popupView.findViewById(R.id.imgFoto);
            TextView txtNombre = popupView.findViewById(R.id.txtNombreMensajero);
            TextView txtIdentificacion = popupView.findViewById(R.id.txtIdentificacionMensajero);
            TextView txtNumeroCelular = popupView.findViewById(R.id.txtNumeroCelular);
            TextView txtPlacaMoto = popupView.findViewById(R.id.txtPlacaMoto);
            // Picasso loads the image in the background and places it in the view when it arrives.
            Picasso.with(getActivity())
                    .load(url)
                    .into(imgFoto);
            txtNombre.setText(mensajero.getNombre());
            txtIdentificacion.setText(mensajero.getCedula());
            txtNumeroCelular.setText(mensajero.getTelefono());
            txtPlacaMoto.setText(mensajero.getPlaca());

            // setElevation exists only from API 21 (Lollipop), so older devices show the popup
            // without a shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.setElevation(5.0f);
            }
            // A focusable popup takes key input such as Back, which can then close it.
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Shown centred in the window that holds rootView, not next to the pressed button.
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            MaterialButton btnCerrarPerfil = popupView.findViewById(R.id.btnCerrarPerfil);
            btnCerrarPerfil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
    }
}
