/*
 * Login body holding phone number, PIN and app version, serialized under those same field names.
 */
package co.zalnonia.mensajerosapp.services.request;

public class LoginRequest {
    private String phone;
    private String pin;
    private String version;

    public LoginRequest(String phone, String pin, String version) {
        this.phone = phone;
        this.pin = pin;
        this.version = version;
    }
}
