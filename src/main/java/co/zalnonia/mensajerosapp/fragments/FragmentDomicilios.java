/*
 * Shows the shift button and, for one courier type, a button that opens the new-delivery screen.
 * The button label comes from the stored courier's estadoTurno, and a click sends the matching
 * action to the server. After the server accepts, the action becomes the new estadoTurno and the
 * label is set again. A shift moves through 0 or 2 to 1 and then to 2, and the action choice in
 * onClick and the label choice must keep agreeing on that mapping.
 */
package co.zalnonia.mensajerosapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.services.client.ZalnoNiaService;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.services.request.TurnoRequest;
import co.zalnonia.mensajerosapp.services.response.SimpleResponse;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.cengalabs.flatui.views.FlatButton;
import com.google.android.material.snackbar.Snackbar;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FragmentDomicilios extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private LayoutInflater mLayoutInflater;
    private ZalnoNiaService zalnoNiaService;
    /**
     * Starts at 1 and keeps the last action chosen, so an estadoTurno outside 0 to 2 resends the
     * previous action.
     */
    private int accion = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater mLayoutInflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = mLayoutInflater.inflate(R.layout.fragment_domicilios, container, false);
        this.mLayoutInflater = mLayoutInflater;
        rootView.findViewById(R.id.btnNuevaEntrega).setOnClickListener(this);
        rootView.findViewById(R.id.btnTurno).setOnClickListener(this);
        // States 0 and 2 both offer to start a shift and 1 offers to end it; any other value
        // leaves the layout's own label.
        switch (DataRepository.getInstance().getMensajero().getEstadoTurno()){
            case 0:
                ((FlatButton)rootView.findViewById(R.id.btnTurno)).setText("INICIAR TURNO");
                break;
            case 1:
                ((FlatButton)rootView.findViewById(R.id.btnTurno)).setText("TERMINAR TURNO");
                break;
            case 2:
                ((FlatButton)rootView.findViewById(R.id.btnTurno)).setText("INICIAR TURNO");
                break;
        }
        zalnoNiaService = RestServiceClient.getInstance().getZalnoNiaService();
        rootView.findViewById(R.id.layoutNuevaEntrega).setVisibility(View.GONE);
        // The new-delivery section starts hidden and is shown only when tipoMensajero is 4.
        if (DataRepository.getInstance().getMensajero()!=null && DataRepository.getInstance().getMensajero().getTipoMensajero()==4){
            rootView.findViewById(R.id.layoutNuevaEntrega).setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btnNuevaEntrega){
            // The second argument is passed to the host's swap together with the target fragment
            // class.
            mFragmentInterface.swap(FragmentNuevaEntrega.class, true);
        }else if (v.getId()==R.id.btnTurno){
            // Trace: estadoTurno 0 gives action 1, which after success becomes state 1 and the
            // label "TERMINAR TURNO"; a second click sends 2, state becomes 2 and the label
            // returns to "INICIAR TURNO".
            switch (DataRepository.getInstance().getMensajero().getEstadoTurno()){
                case 0:
                    accion = 1;
                    break;
                case 1:
                    accion = 2;
                    break;
                case 2:
                    accion = 1;
                    break;
            }
            RestServiceClient.getInstance().showProgress(getActivity(), true, "Registrando turno...");
            // The request carries the chosen action, the courier id and a fixed 1 as its third
            // value.
            zalnoNiaService.turno(RestServiceClient.getInstance().getToken(),new TurnoRequest(accion, DataRepository.getInstance().getMensajero().getId(),1)).enqueue(new Callback<SimpleResponse>() {
                @Override
                public void onResponse(Response<SimpleResponse> response, Retrofit retrofit) {
                    // An error status or an error answer means the turn was not registered.
                    if (!response.isSuccess() || response.body().isError()) {
                        onFailure(null);
                        return;
                    }
                    RestServiceClient.getInstance().showProgress(getActivity(), false, "Registrando turno...");
                    // The action number is stored as the new shift state, so actions and states
                    // must share the same numbers for the label switch below to work.
                    DataRepository.getInstance().getMensajero().setEstadoTurno(accion);
                    // Every accepted shift change also sets the courier's current point back to 1.
                    DataRepository.getInstance().getMensajero().setPuntoActual(1);
                    Snackbar.make(getActivity().findViewById(R.id.mainApp), "Turno registrado", Snackbar.LENGTH_LONG).show();
                    // Same label mapping as onCreateView, applied again to the state just stored.
                    switch (DataRepository.getInstance().getMensajero().getEstadoTurno()){
                        case 0:
                            ((FlatButton)rootView.findViewById(R.id.btnTurno)).setText("INICIAR TURNO");
                            break;
                        case 1:
                            ((FlatButton)rootView.findViewById(R.id.btnTurno)).setText("TERMINAR TURNO");
                            break;
                        case 2:
                            ((FlatButton)rootView.findViewById(R.id.btnTurno)).setText("INICIAR TURNO");
                            break;
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    RestServiceClient.getInstance().showProgress(getActivity(), false, "Registrando turno...");
                    Snackbar.make(getActivity().findViewById(R.id.mainApp), "Error, no se registro tu turno, intenta de nuevo", Snackbar.LENGTH_LONG).show();
                }
            });
        }
    }
}
