/*
 * Signs a mensajero in with a 10-character phone number and a 4-character PIN through the login
 * service, also sending the app version from DataRepository. A non-error answer that holds a
 * mensajero stores the token in RestServiceClient and the mensajero in DataRepository. It then
 * saves the phone number in preferences and tells mFragmentInterface that the user is validated.
 */
package co.zalnonia.mensajerosapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.model.Mensajero;
import co.zalnonia.mensajerosapp.services.client.RestServiceClient;
import co.zalnonia.mensajerosapp.services.request.LoginRequest;
import co.zalnonia.mensajerosapp.services.response.SimpleResponse;
import co.zalnonia.mensajerosapp.util.DataRepository;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FragmentLogin extends BaseFragment {

	private LayoutInflater mLayoutInflater;
	private TextInputEditText inputPhoneNumber;
	private TextInputEditText inputPin;
	private Button btnLogin;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_login, container, false);

		mLayoutInflater = inflater;

		inputPhoneNumber = rootView.findViewById(R.id.txtPhoneNumber);
		inputPin = rootView.findViewById(R.id.txtPin);
		btnLogin = rootView.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click with any other lengths does nothing and shows no message, e.g. a
				// 9-character number or a 5-character PIN.
				if(inputPhoneNumber.getText().toString().length() == 10 && inputPin.getText().toString().length() == 4){
					login(inputPhoneNumber.getText().toString(), inputPin.getText().toString());
				}
			}
		});
		
		// The phone field starts with the value returned by getDeviceToken, so it passes the
		// length check only if that value has 10 characters.
		inputPhoneNumber.setText(RestServiceClient.getInstance().getDeviceToken());

		return rootView;
	}

	public void login(final String mobilePhoneNumber, String pin) {
		Call<SimpleResponse<Mensajero>> call = RestServiceClient.getInstance().getZalnoNiaService().login(new
				LoginRequest(mobilePhoneNumber, pin, DataRepository.getInstance().getVersion()));
		// Shown after the call is built and before it is queued; every path in the callback hides
		// it.
		RestServiceClient.getInstance().showProgress(getActivity(), true, "Verificando...");
		call.enqueue(new Callback<SimpleResponse<Mensajero>>() {
			@Override
			public void onResponse(Response<SimpleResponse<Mensajero>> response, Retrofit retrofit) {
				if (response.isSuccess() && response.body() != null) {
					SimpleResponse<Mensajero> r = response.body();
					if (r.isError()) {
						Snackbar.make(rootView, r.getMessage(), Snackbar.LENGTH_LONG).show();
					} else {
						Mensajero mensajero = r.getResponse();
						if (mensajero != null) {
							// The token is set before onUserValidated runs, so calls that read
							// getToken after validation get it.
							RestServiceClient.getInstance().setToken(mensajero.getToken());
							DataRepository.getInstance().setMensajero(mensajero);
							SharedPreferences preferences = getActivity().getSharedPreferences("Mensajero", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							// Saved in the preferences file Mensajero under the key ID; apply
							// writes it in the background.
							editor.putString("ID", mobilePhoneNumber);
							editor.apply();
							Snackbar.make(rootView, "Bienvenido " + mensajero.getNombre(), Snackbar.LENGTH_LONG).show();
							RestServiceClient.getInstance().showProgress(getActivity(), false, "Verificando...");
							mFragmentInterface.onUserValidated();
						}
					}
				} 
				// Runs on every answer, so an error answer, an error status or a missing mensajero
				// still hide the progress and change nothing else.
				RestServiceClient.getInstance().showProgress(getActivity(), false, "Verificando...");
			}

			@Override
			public void onFailure(Throwable t) {
				RestServiceClient.getInstance().showProgress(getActivity(), false, "Verificando...");
				Snackbar.make(rootView, t.getMessage(), Snackbar.LENGTH_LONG).show();
			}
		});
	}
}
