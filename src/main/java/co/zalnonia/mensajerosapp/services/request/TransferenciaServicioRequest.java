/*
 * Pairs a service id with a point id, under the JSON keys servicio and punto; the constructor's
 * parameters end in Id, but the keys do not.
 */
package co.zalnonia.mensajerosapp.services.request;

public class TransferenciaServicioRequest {
    private String servicio;
    private int punto;

    public TransferenciaServicioRequest(String servicioId, int puntoId) {
        this.servicio = servicioId;
        this.punto = puntoId;
    }

    public String getServicio() {
        return servicio;
    }

    public void setServicio(String servicio) {
        this.servicio = servicio;
    }

    public int getPunto() {
        return punto;
    }

    public void setPunto(int punto) {
        this.punto = punto;
    }
}
