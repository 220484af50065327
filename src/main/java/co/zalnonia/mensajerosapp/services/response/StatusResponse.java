package co.zalnonia.mensajerosapp.services.response;

/**
 * Answer of the charge request: status is the outcome code in the body, not the HTTP code.
 */
public class StatusResponse {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
