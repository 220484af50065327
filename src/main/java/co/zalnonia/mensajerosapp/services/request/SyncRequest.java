/*
 * Declares no fields or methods, so an instance carries no data.
 */
package co.zalnonia.mensajerosapp.services.request;

public class SyncRequest {
}
