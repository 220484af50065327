package co.zalnonia.mensajerosapp.services.response;

/**
 * Envelope of most answers: error and message, and the data under response.
 */
public class SimpleResponse<T> {
    private boolean error;
    private String message;
    private T response;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public T getResponse() {
        return response;
    }
}
