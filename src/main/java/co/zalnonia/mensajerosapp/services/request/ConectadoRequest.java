/*
 * Holds a messenger id and an integer connection value, with JSON keys matching the field names.
 */
package co.zalnonia.mensajerosapp.services.request;

public class ConectadoRequest {
    /**
     * Kept as a String here, while most requests in this package hold the messenger id as an int.
     */
    private String mensajero;
    private int conectado;

    public ConectadoRequest(String mensajeroId, int conectado) {
        setMensajero(mensajeroId);
        setConectado(conectado);
    }

    public String getMensajero() {
        return mensajero;
    }

    public void setMensajero(String mensajero) {
        this.mensajero = mensajero;
    }

    public int getConectado() {
        return conectado;
    }

    public void setConectado(int conectado) {
        this.conectado = conectado;
    }
}
