/*
 * Pairs a messenger id with a requested credit value, both kept as strings and serialized under
 * their field names.
 */
package co.zalnonia.mensajerosapp.services.request;

public class SolicitudCreditosRequest {
    private String mensajero;
    /**
     * A String rather than a number, so the value is sent exactly as the caller formatted it.
     */
    private String valor;

    public SolicitudCreditosRequest(String mensajeroId, String valor) {
        this.mensajero = mensajeroId;
        this.valor = valor;
    }

    public String getMensajero() {
        return mensajero;
    }

    public void setMensajero(String mensajero) {
        this.mensajero = mensajero;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
