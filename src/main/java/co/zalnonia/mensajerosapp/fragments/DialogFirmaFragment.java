/*
 * Full-screen dialog that captures the recipient's signature and name to finish a service, then
 * uploads them as a PNG, with the service id, to the REST backend. The service is read from
 * DataRepository when the dialog is constructed. On attach the host activity is taken as a
 * FragmentInterface, which turns the screen to landscape while signing and back to portrait with
 * FragmentHistorialServicios on cancel. Four specific user ids also need the recipient's cedula
 * and a scanned SIM ICCID. A successful upload marks the service finished in DataRepository and
 * cancels the dialog.
 */
package co.zalnonia.mensajerosapp.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.model.Servicio;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.services.response.SimpleResponse;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.cengalabs.flatui.views.FlatButton;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DialogFirmaFragment extends DialogFragment implements SignaturePad.OnSignedListener, View.OnClickListener{

    private SignaturePad mSignaturePad;
    private EditText txtNombre;
    private EditText txtCedula;
    private EditText txtIccid;
    /**
     * Snapshot of the repository's current service taken in the constructor and never refreshed
     * afterwards.
     */
    private Servicio mServicio;

    protected FragmentInterface mFragmentInterface;

    /**
     * The current service must already be set in DataRepository before this dialog is created,
     * since onCreateView and onClick read its user id and id.
     */
    public DialogFirmaFragment() {
        // Required empty public constructor
        mServicio = DataRepository.getInstance().getCurrentService();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onAttach runs before this in the fragment lifecycle, so mFragmentInterface is already
        // set when rotateLandscape is called below. requestFeature must come before any content is
        // set on the window.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Make dialog full screen
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        // Forzar la orientación a landscape
        mFragmentInterface.rotateLandscape();

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_firma, container, false);
        FlatButton btnLimpiar = view.findViewById(R.id.btnLimpiar);
        FlatButton btnCancelar = view.findViewById(R.id.btnCancelar);
        FlatButton btnAceptar = view.findViewById(R.id.btnAceptar);
        mSignaturePad = view.findViewById(R.id.signature_pad);
        mSignaturePad.setOnSignedListener(this);

        txtNombre = view.findViewById(R.id.txtNombre);
        txtCedula = view.findViewById(R.id.txtCedula);
        txtIccid = view.findViewById(R.id.txtIccid);

        // Ocultar la cédula si el servicio no es de un cliente que la requiere
        if(mServicio.getUserId() != 12043 && mServicio.getUserId() != 16447 && mServicio.getUserId() != 16110 && mServicio.getUserId() != 7792) {
            // These four user ids must match the ones checked in onClick, or the cedula field
            // would be hidden from a user whose acceptance still demands it.
            LinearLayout  linearCedulaResponsable = view.findViewById(R.id.containerCedulaReponsable);
            linearCedulaResponsable.setVisibility(View.GONE);
        }

        btnLimpiar.setOnClickListener(this);
        btnCancelar.setOnClickListener(this);
        btnAceptar.setOnClickListener(this);

        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        // Verify that the host activity implements the callback interface
        try {
             // The host is captured before super is called, so onCreateDialog can later ask it to
             // rotate the screen.
             mFragmentInterface = (FragmentInterface) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentInterface");
        }
        super.onAttach(activity);
    }

    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Runs whenever the dialog is cancelled, including from btnCancelar and after a successful
     * upload, since both call getDialog().cancel(). It restores portrait and swaps the host to
     * FragmentHistorialServicios.
     */
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        mFragmentInterface.rotatePortrait();
        mFragmentInterface.swap(FragmentHistorialServicios.class, true);
    }

    /**
     * The pad callbacks do nothing; the pad's emptiness is checked only when Aceptar is pressed.
     */
    @Override
    public void onStartSigning() {
    }

    @Override
    public void onSigned() {
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel discards both the drawn strokes and any signature stored in DataRepository
            // before closing.
            case R.id.btnCancelar:
                mSignaturePad.clear();
                DataRepository.getInstance().setFirma(null);
                getDialog().cancel();
                break;
            case R.id.btnLimpiar:
                mSignaturePad.clear();
                break;
            // Checks run in order and stop at the first failure: the name, then the cedula and
            // ICCID for the listed user ids, then a non-empty pad. Nothing is uploaded until all
            // of them pass.
            case R.id.btnAceptar:
                // Validate that the customer has filled the name
                if(txtNombre.getText().toString().isEmpty()) {
                    txtNombre.setError("Debe especificar el nombre de quien recibe!");
                    return;
                }
                // Validate if the customer requires the cedula to be registered

                int clienteConCedula1 = 12043;
                int clienteConCedula2 = 16447;
                int clienteConCedula3 = 16110;
                int clienteConCedula4 = 7792;
                if(mServicio.getUserId() == clienteConCedula1 || mServicio.getUserId() == clienteConCedula2
                        || mServicio.getUserId() == clienteConCedula3
                        || mServicio.getUserId() ==  clienteConCedula4) {
                    // show error if there's no cedula filled
                    if(txtCedula.getText().toString().isEmpty()) {
                        txtCedula.setError("Debe especificar la cedula de quien recibe!");
                        return;
                    }

                    // Show error if the SIM ICCID has not been scanned
                    if(txtIccid.getText().toString().isEmpty()) {
                        txtIccid.setError("Debe escanear el QR de la SIM antes de entregar!");
                        return;
                    }
                }
                if (!mSignaturePad.isEmpty()) {
                    // The transparent bitmap is stored in DataRepository and read back, so the
                    // repository holds the signature even if the upload fails.
                    DataRepository.getInstance().setFirma(mSignaturePad.getTransparentSignatureBitmap());
                    Bitmap b = DataRepository.getInstance().getFirma();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so compress ignores the quality value of 100.
                    b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] fileBytes  = baos.toByteArray();

                    // The PNG bytes become one request body typed multipart/form-data, while the
                    // name, cedula and ICCID are passed as separate uploadFirma arguments,
                    // possibly as empty strings.
                    RequestBody requestBody =
                            RequestBody.create(
                                    MediaType.parse("multipart/form-data"),
                                    fileBytes
                            );

                    // The progress indicator opened here is closed in every callback branch:
                    // success, server-reported error and failure.
                    RestServiceClient.getInstance().showProgress(getActivity(), true, "Finalizando Servicio...");
                    Call<SimpleResponse<String>> update = RestServiceClient.getInstance().getZalnoNiaService()
                            .uploadFirma(
                                    RestServiceClient.getInstance().getToken(),
                                    mServicio.getId(),
                                    txtNombre.getText().toString(),
                                    txtCedula.getText().toString(),
                                    txtIccid.getText().toString(),
                                    requestBody
                            );
                    // The call runs asynchronously, and its callbacks use getActivity() and
                    // getDialog(), so they expect the fragment to still be attached when the
                    // response arrives.
                    update.enqueue(new Callback<SimpleResponse<String>>() {
                        @Override
                        public void onResponse(Response<SimpleResponse<String>> response, Retrofit retrofit) {
                            // An error status carries no body, so it is reported as a failure.
                            if (!response.isSuccess()) {
                                onFailure(new Exception(response.message()));
                                return;
                            }
                            // A successful HTTP status can still carry an application error,
                            // flagged by isError, whose message is shown instead.
                            if (!response.body().isError()) {
                                RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                                // Cancelling triggers onCancel, which returns the screen to
                                // portrait and swaps to FragmentHistorialServicios.
                                getDialog().cancel();
                                DataRepository.getInstance().setServiceFinished(true);
                                Snackbar.make(getActivity().findViewById(R.id.mainApp), "Servicio finalizado exitosamente!", Snackbar.LENGTH_LONG).show();
                                // reset texbox values
                                txtCedula.setText("");
                                txtIccid.setText("");
                                txtNombre.setText("");
                            } else {
                                RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                                Snackbar.make(getActivity().findViewById(R.id.mainApp), response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Both transport failures and non-success statuses land here. The
                            // exception message is shown, the progress indicator closes and the
                            // dialog stays open for another try.
                            Snackbar.make(getActivity().findViewById(R.id.mainApp), t.getMessage(), Snackbar.LENGTH_LONG).show();
                            RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                        }
                    });

                } else {
                    Snackbar.make(getActivity().findViewById(R.id.mainApp), "Por favor firmar es importante para el cliente!", Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }

}
