/*
 * Declares one package-private Retrofit endpoint that posts a LoginRequest as JSON and expects a
 * courier wrapped in SimpleResponse; RestServiceClient.getEcommerceService builds its proxy.
 */
package co.zalnonia.mensajerosapp.services.client;

import co.zalnonia.mensajerosapp.model.Mensajero;
import co.zalnonia.mensajerosapp.services.request.LoginRequest;
import co.zalnonia.mensajerosapp.services.response.SimpleResponse;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;

interface EcommerceService {

    @POST("api/v1/entrega/tomar")
    Call<SimpleResponse<Mensajero>> login(@Body LoginRequest loginRequest);
}
