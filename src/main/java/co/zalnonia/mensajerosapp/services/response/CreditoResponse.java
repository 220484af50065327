package co.zalnonia.mensajerosapp.services.response;

/**
 * Body of the creditos call, which nothing in the app makes.
 */
public class CreditoResponse {
}
