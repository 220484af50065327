/*
 * Collects the recipient's name, ID number, an optional SIM code and a drawn signature, then
 * uploads them to close the service held as current in DataRepository. onCreateView sets the
 * repository's finishing flag, reads the current service, and shows the SIM section only for four
 * specific user ids. The Accept button validates the fields in order, stores the signature bitmap
 * in DataRepository, encodes it as PNG and sends everything through RestServiceClient. A
 * successful response marks the service finished and moves to the history list, while Cancel drops
 * the signature and returns to the detail screen. Scanner results come back through
 * onActivityResult into the SIM field.
 */
package co.zalnonia.mensajerosapp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.model.Servicio;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.services.response.SimpleResponse;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.cengalabs.flatui.views.FlatButton;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Acts as its own listener for signature pad events and for the Clear, Cancel and Accept buttons,
 * which share one onClick.
 */
public class FragmentFinalizarServicio extends BaseFragment implements SignaturePad.OnSignedListener, View.OnClickListener {

    private SignaturePad mSignaturePad;
    private View rootView;
    private EditText txtNombre, txtCedula, txtIccid;
    /**
     * Read once when the view is created; its user id decides whether a SIM code is required, and
     * its id is sent with the upload.
     */
    private Servicio mServicio;
    private FlatButton btnIccid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is set before the view is built and is cleared only by Cancel or by a
        // successful upload, so a failed or rejected upload leaves it true.
        DataRepository.getInstance().setFinalizandoServicio(true);
        rootView = inflater.inflate(R.layout.fragment_firma, container, false);
        mServicio = DataRepository.getInstance().getCurrentService();
        mSignaturePad = rootView.findViewById(R.id.signature_pad);
        mSignaturePad.setOnSignedListener(this);
        txtNombre=rootView.findViewById(R.id.txtNombre);
        txtCedula=rootView.findViewById(R.id.txtCedula);
        txtIccid=rootView.findViewById(R.id.txtIccid);

        // Only these four user ids require a SIM code, and onClick checks the same four ids again,
        // so both lists must change together.
        if (mServicio.getUserId() == 12043|| mServicio.getUserId() == 16447 || mServicio.getUserId() == 16110|| mServicio.getUserId() == 7792 ){
            btnIccid=rootView.findViewById(R.id.btnIccid);
            btnIccid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This finds the same view as txtIccid; if it already has text the value is
                    // kept, otherwise the barcode scanner is started and its result is handled in
                    // onActivityResult.
                    EditText editText = rootView.findViewById(R.id.txtIccid);
                    if (editText.getText() != null && !editText.getText().toString().isEmpty()) {
                        txtIccid.setText(editText.getText().toString());
                    } else {
                        IntentIntegrator scanIntegrator = new IntentIntegrator(getActivity());
                        scanIntegrator.setBeepEnabled(true);
                        scanIntegrator.initiateScan();
                    }
                }
            });
        }else{
            // For every other user the SIM section is hidden, so txtIccid stays empty and its
            // empty text is what the upload sends.
            LinearLayout containerIccid=rootView.findViewById(R.id.containerIccid);
            containerIccid.setVisibility(View.GONE);
        }

        FlatButton btnLimpiar=rootView.findViewById(R.id.btnLimpiar);
        btnLimpiar.setOnClickListener(this);

        FlatButton btnCancelar=rootView.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(this);

        FlatButton btnAceptar=rootView.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(this);

        txtNombre.setText("");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The signature callbacks do nothing; whether a signature exists is checked only through
     * isEmpty when Accept is pressed.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLimpiar:
                mSignaturePad.clear();
                break;
            // Cancel clears the stored signature and the finishing flag before going back to the
            // detail screen in portrait, passing true for backStack.
            case R.id.btnCancelar:
                mSignaturePad.clear();
                DataRepository.getInstance().setFirma(null);
                DataRepository.getInstance().setFinalizandoServicio(false);
                mFragmentInterface.swap(FragmentDetalleServicio.class, true);
                mFragmentInterface.rotatePortrait();
                break;
            // The checks run in the order name, ID number, SIM code, signature, and the first one
            // that fails shows its message and breaks, so one tap reports at most one problem.
            case R.id.btnAceptar:
                if (txtNombre.getText().toString().isEmpty()){
                    txtNombre.setError("Debe especificar el nombre de quien recibe!");
                    break;
                }
                if (txtCedula.getText().toString().isEmpty()){
                    txtCedula.setError("Debe especificar la cedula de quien recibe!");
                    break;
                }
                if ((mServicio.getUserId() == 12043||  mServicio.getUserId() == 16447 ||  mServicio.getUserId() == 16110 ||  mServicio.getUserId() == 7792) && txtIccid.getText().toString().isEmpty()){
                    txtIccid.setError("Debe escanear el QR o código de barras de la SIM antes de entregar!");
                    break;
                }
                if (!mSignaturePad.isEmpty()) {
                    // The signature is stored in DataRepository first and then read back from
                    // there to be encoded.
                    DataRepository.getInstance().setFirma(mSignaturePad.getTransparentSignatureBitmap());

                    Bitmap firma = DataRepository.getInstance().getFirma();

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is a lossless format, so Android ignores the quality value of 100 here.
                    firma.compress(Bitmap.CompressFormat.PNG,100,stream);
                    byte[] byteArray = stream.toByteArray();

                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), byteArray);

                    // The progress dialog opened here is closed on every path of the callback:
                    // success, server error and failure.
                    RestServiceClient.getInstance().showProgress(getActivity(), true, "Finalizando Servicio...");
                    RestServiceClient.getInstance().getZalnoNiaService().uploadFirma(RestServiceClient.getInstance().getToken(), mServicio.getId(), txtNombre.getText().toString(), txtCedula.getText().toString(), txtIccid.getText().toString(), requestFile).enqueue(new Callback<SimpleResponse<String>>() {
                        @Override
                        public void onResponse(Response<SimpleResponse<String>> response, Retrofit retrofit) {
                            // An error status carries no body, so it is reported as a failure.
                            if (!response.isSuccess()) {
                                onFailure(new Exception(response.message()));
                                return;
                            }
                            // A successful HTTP reply can still carry an error flag; only a body
                            // whose isError is false finishes the service.
                            if (!response.body().isError()) {
                                RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                                // The repository is marked finished and the finishing flag is
                                // cleared before the swap to the history list, so the history list
                                // reads the updated state when it is shown.
                                DataRepository.getInstance().setServiceFinished(true);
                                Snackbar.make(getActivity().findViewById(R.id.mainApp), "Servicio finalizado exitosamente!", Snackbar.LENGTH_LONG).show();
                                DataRepository.getInstance().setFinalizandoServicio(false);
                                mFragmentInterface.swap(FragmentHistorialServicios.class, true);
                                mFragmentInterface.rotatePortrait();
                                txtCedula.setText("");
                                txtIccid.setText("");
                                txtNombre.setText("");
                            } else {
                                // On a server-side error the server's message is shown and every
                                // field and flag is left as it was, so the user can correct the
                                // input and press Accept again.
                                Snackbar.make(getActivity().findViewById(R.id.mainApp), response.body().getMessage(), Snackbar.LENGTH_LONG).show();
                                RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // The exception message is shown as is; for an error status it is the
                            // HTTP reason text passed in from onResponse.
                            Snackbar.make(getActivity().findViewById(R.id.mainApp), t.getMessage(), Snackbar.LENGTH_LONG).show();
                            RestServiceClient.getInstance().showProgress(getActivity(), false, "");
                        }
                    });
                }else{
                    // Without a signature nothing is uploaded and nothing is stored in
                    // DataRepository.
                    Snackbar.make(getActivity().findViewById(R.id.mainApp), "Por favor firmar es importante para el cliente!", Snackbar.LENGTH_LONG).show();
                }
                break;
        }


    }

    /**
     * parseActivityResult returns null for results that did not come from the scanner, and those
     * are ignored; null contents means the scan was cancelled, and any other value replaces the
     * SIM field.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            if (scanningResult.getContents() == null) {
                Toast.makeText(getActivity(), "Operacion Cancelada", Toast.LENGTH_LONG).show();
            } else {
                txtIccid.setText(scanningResult.getContents());
            }
        }
    }
}
