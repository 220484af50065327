/*
 * Creates a new delivery from a form holding the client's name, mobile, address, the order
 * description and the total. A click is refused unless the mensajero's current point and shift
 * state are both non-zero. After that every field is checked and the total must parse as a number,
 * then a DomicilioRequest carrying the mensajero's point and id is sent through domicilio. The
 * form is cleared with clearForm only after the server answers without error.
 */
package co.zalnonia.mensajerosapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.model.Cliente;
import co.zalnonia.mensajerosapp.services.client.ZalnoNiaService;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.services.request.DomicilioRequest;
import co.zalnonia.mensajerosapp.services.response.SimpleResponse;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.google.android.material.snackbar.Snackbar;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FragmentNuevaEntrega extends BaseFragment implements View.OnClickListener {

	private LayoutInflater mLayoutInflater;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_nueva_entrega, container, false);

		mLayoutInflater = inflater;

		// This fragment is the only click listener here; onClick filters on the button id.
		rootView.findViewById(R.id.btnNuevaEntrega).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnNuevaEntrega) {
			// Either value being 0 stops the request, so a mensajero with no current point or no
			// shift state cannot create deliveries.
			if(DataRepository.getInstance().getMensajero().getPuntoActual() == 0 ||
					DataRepository.getInstance().getMensajero().getEstadoTurno() == 0){
				Snackbar.make(getActivity().findViewById(R.id.mainApp), "Error, No se puede crear domicilios sin estar " +
						"registrado en un punto", Snackbar.LENGTH_LONG).show();
				return;
			}

			// All fields are checked before returning, so each empty or invalid field gets its own
			// error mark from a single click.
			boolean errorDetected = false;
			// Text is read as typed, without trimming, so a field holding only spaces counts as
			// filled.
			String nombreCliente = ((EditText)rootView.findViewById(R.id.txtNombreCliente)).getText().toString();
			String celularCliente = ((EditText)rootView.findViewById(R.id.txtCelularCliente)).getText().toString();
			String direccionCliente = ((EditText)rootView.findViewById(R.id.txtDireccionCliente)).getText().toString();
			String descripcionOrden = ((EditText)rootView.findViewById(R.id.txtDescripcionOrden)).getText().toString();
			String totalOrden = ((EditText)rootView.findViewById(R.id.txtTotalOrden)).getText().toString();

			if(nombreCliente == null || nombreCliente.isEmpty()){
				((EditText)rootView.findViewById(R.id.txtNombreCliente)).setError("Campo requerido");
				errorDetected = true;
			}
			if(celularCliente == null || celularCliente.isEmpty()){
				((EditText)rootView.findViewById(R.id.txtCelularCliente)).setError("Campo requerido");
				errorDetected = true;
			}
			if(direccionCliente == null || direccionCliente.isEmpty()){
				((EditText)rootView.findViewById(R.id.txtDireccionCliente)).setError("Campo requerido");
				errorDetected = true;
			}
			if(descripcionOrden == null || descripcionOrden.isEmpty()){
				((EditText)rootView.findViewById(R.id.txtDescripcionOrden)).setError("Campo requerido");
				errorDetected = true;
			}
			if(totalOrden == null || totalOrden.isEmpty()){
				((EditText)rootView.findViewById(R.id.txtTotalOrden)).setError("Campo requerido");
				errorDetected = true;
			} else {
				try {
					// Only checks that the text parses; e.g. "15,000" throws and is flagged, while
					// "15.5" passes.
					Double.valueOf(totalOrden);
				} catch (NumberFormatException e) {
					((EditText)rootView.findViewById(R.id.txtTotalOrden)).setError("Valor no válido");
					errorDetected = true;
				}
			}

			// Any flagged field stops here, before progress is shown or a request is sent.
			if(errorDetected){
				return;
			}
			ZalnoNiaService zalnoNiaService = RestServiceClient.getInstance().getZalnoNiaService();

			// The total is parsed with Double.valueOf, so "15000" becomes 15000.0; non-numeric text
			// was flagged above. The client's third field is sent as an empty string.
			DomicilioRequest domicilioRequest = new DomicilioRequest(new Cliente(nombreCliente, celularCliente, "", direccionCliente),
					Double.valueOf(totalOrden),
					descripcionOrden,
					DataRepository.getInstance().getMensajero().getPuntoActual(), DataRepository.getInstance().getMensajero().getId());

			// Every answer path and onFailure hide this progress again.
			RestServiceClient.getInstance().showProgress(getActivity(), true, "Generando nuevo domicilio...");

			zalnoNiaService.domicilio(RestServiceClient.getInstance().getToken(), domicilioRequest).enqueue(new Callback<SimpleResponse>() {
				@Override
				public void onResponse(Response<SimpleResponse> response, Retrofit retrofit) {
					// The form is cleared only once the server has created the delivery. An error
					// status or an error answer is handled as a failure.
					if (!response.isSuccess() || response.body().isError()) {
						onFailure(null);
						return;
					}
					RestServiceClient.getInstance().showProgress(getActivity(), false, "Generando nuevo domicilio...");
					Snackbar.make(getActivity().findViewById(R.id.mainApp), "Domicilio Generado", Snackbar.LENGTH_LONG).show();
					clearForm();
				}

				@Override
				public void onFailure(Throwable t) {
					RestServiceClient.getInstance().showProgress(getActivity(), false, "Generando nuevo domicilio...");
					// The form keeps its values on failure, so the user can retry without
					// retyping.
					Snackbar.make(getActivity().findViewById(R.id.mainApp), "Error, domicilio no creado, intenta de nuevo", Snackbar.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Empties all five inputs; it is called from the success path of onClick.
	 */
	public void clearForm(){
		((EditText)rootView.findViewById(R.id.txtNombreCliente)).setText("");
		((EditText)rootView.findViewById(R.id.txtCelularCliente)).setText("");
		((EditText)rootView.findViewById(R.id.txtDireccionCliente)).setText("");
		((EditText)rootView.findViewById(R.id.txtDescripcionOrden)).setText("");
		((EditText)rootView.findViewById(R.id.txtTotalOrden)).setText("");
	}
}
