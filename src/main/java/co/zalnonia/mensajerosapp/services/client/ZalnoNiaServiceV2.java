/*
 * Declares the single v2 endpoint, which posts a courier location as JSON with no Authorization
 * header through the proxy built by RestServiceClient.getV2Service.
 */
package co.zalnonia.mensajerosapp.services.client;

import co.zalnonia.mensajerosapp.services.request.UbicacionMensajeroRequest;
import co.zalnonia.mensajerosapp.services.response.SimpleResponse;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ZalnoNiaServiceV2
{
    @POST("doorman/api/v2/mensajeros/location")
    Call<SimpleResponse> location(
            @Body UbicacionMensajeroRequest locationRequest);
}
