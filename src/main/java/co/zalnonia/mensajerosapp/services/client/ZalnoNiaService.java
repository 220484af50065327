/*
 * Declares the main REST endpoints as a Retrofit interface; RestServiceClient turns it into a
 * proxy whose methods each return a Call that sends nothing until it is executed or enqueued.
 * Apart from login, every method takes the session token as the Authorization header. Objects
 * marked @Body are serialized to JSON by the Gson converter, and replies are decoded into
 * SimpleResponse wrappers or the response types named in each return type.
 */
package co.zalnonia.mensajerosapp.services.client;

import co.zalnonia.mensajerosapp.model.Mensajero;
import co.zalnonia.mensajerosapp.model.Punto;
import co.zalnonia.mensajerosapp.services.request.AccionServicioRequest;
import co.zalnonia.mensajerosapp.services.request.AgregarEntregaRequest;
import co.zalnonia.mensajerosapp.services.request.CobroRequest;
import co.zalnonia.mensajerosapp.services.request.ConectadoRequest;
import co.zalnonia.mensajerosapp.services.request.DomicilioRequest;
import co.zalnonia.mensajerosapp.services.request.LoginRequest;
import co.zalnonia.mensajerosapp.services.request.SolicitudCreditosRequest;
import co.zalnonia.mensajerosapp.services.request.TransferenciaServicioRequest;
import co.zalnonia.mensajerosapp.services.request.TurnoRequest;
import co.zalnonia.mensajerosapp.services.request.UbicacionMensajeroRequest;
import co.zalnonia.mensajerosapp.services.response.CreditoResponse;
import co.zalnonia.mensajerosapp.services.response.HistorialCreditoResponse;
import co.zalnonia.mensajerosapp.services.response.SimpleResponse;
import co.zalnonia.mensajerosapp.services.response.StatusResponse;
import co.zalnonia.mensajerosapp.services.response.Synchronization;

import com.squareup.okhttp.RequestBody;

import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ZalnoNiaService
{
    /**
     * The signature image goes as a multipart part, while recibe, cedula and iccid travel as URL
     * query parameters rather than in the body; {id} in the path is filled from servicioId.
     */
    @Multipart
    @POST("/api/v1/servicios/firma/{id}")
    Call<SimpleResponse<String>> uploadFirma(
            @Header("Authorization") String authHeader,
            @Path("id") String servicioId,
            @Query("recibe") String recibe,
            @Query("cedula") String cedula,
            @Query("iccid") String iccid,
            @Part("myfile\"; filename=\"image.png\" ") RequestBody file);

    @Multipart
    @POST("/api/v1/servicios/foto/{id}")
    Call<SimpleResponse<String>> uploadFoto(
            @Header("Authorization") String authHeader,
            @Path("id") String id,
            @Part("myfile\"; filename=\"image.png\" ") RequestBody file);

    /**
     * Carries no Authorization header; the courier comes back inside the SimpleResponse.
     */
    @POST("api/v1/mensajeros/login")
    Call<SimpleResponse<Mensajero>> login(@Body LoginRequest loginRequest);

    @POST("api/v1/mensajeros/conectado")
    Call<SimpleResponse> conectado(
            @Header("Authorization") String authHeader,
            @Body ConectadoRequest conectadoRequest);

    @POST("api/v1/mensajeros/solicitarcreditos")
    Call<SimpleResponse> solicitar(
            @Header("Authorization") String authHeader,
            @Body SolicitudCreditosRequest solicitudCreditosRequest);

    /**
     * A GET, so the only inputs are the header and the id substituted into the path.
     */
    @GET("api/v1/mensajeros/historialcreditos/{id}")
    Call<HistorialCreditoResponse> historialCreditos(
            @Header("Authorization") String authHeader,
            @Path("id") String id);

    @POST("api/v1/servicios/cobrar")
    Call<StatusResponse> cobrar(
            @Header("Authorization") String authHeader,
            @Body CobroRequest servicioCobrar);

    @POST("api/v1/mensajeros/turno")
    Call<SimpleResponse> turno(
            @Header("Authorization") String authHeader,
            @Body TurnoRequest turnoRequest);

    @POST("api/v1/mensajeros/location")
    Call<SimpleResponse> location(
            @Header("Authorization") String authHeader,
            @Body UbicacionMensajeroRequest locationRequest);

    /**
     * Takes the same AccionServicioRequest as accion below, but posts to a different endpoint and
     * decodes into SimpleResponse instead of StatusResponse.
     */
    @POST("api/v1/servicios/accion")
    Call<SimpleResponse> accionServicio(
            @Header("Authorization") String authHeader,
            @Body AccionServicioRequest accionRequest);

    @POST("api/v1/servicios/estado")
    Call<StatusResponse> accion(
            @Header("Authorization") String authHeader,
            @Body AccionServicioRequest accionRequest);

    @POST("api/v1/servicios/transferencia")
    Call<SimpleResponse<String>> transferencia(
            @Header("Authorization") String authHeader,
            @Body TransferenciaServicioRequest transferenciaRequest);

    @POST("api/v1/servicios/domicilio")
    Call<SimpleResponse> domicilio(
            @Header("Authorization") String authHeader,
            @Body DomicilioRequest domicilioRequest);

    @POST("api/v1/servicios/agregarservicio")
    Call<SimpleResponse> agregarservicio(
            @Header("Authorization") String authHeader,
            @Body AgregarEntregaRequest domicilioRequest);

    @GET("api/v1/mensajeros/creditos/{id}")
    Call<CreditoResponse> creditos(
            @Header("Authorization") String authHeader,
            @Path("id") String id);

    /**
     * Called by RestServiceClient.sincronizar with the courier id turned into a String.
     */
    @GET("api/v1/mensajeros/sync/{id}")
    Call<SimpleResponse<Synchronization>> sincronizar(
            @Header("Authorization") String authHeader,
            @Path("id") String id);

    /**
     * Unlike the other path ids, this one is an int; Retrofit turns it into text for the URL.
     */
    @GET("api/v1/servicios/puntos/{id}")
    Call<SimpleResponse<List<Punto>>> puntos(
            @Header("Authorization") String authHeader,
            @Path("id") int id);
}
