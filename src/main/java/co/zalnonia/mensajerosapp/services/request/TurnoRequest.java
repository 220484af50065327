/*
 * Carries an integer action code together with a messenger id and a point id, and sends the two
 * ids as mensajero_id and punto_id.
 */
package co.zalnonia.mensajerosapp.services.request;

import com.google.gson.annotations.SerializedName;

public class TurnoRequest {
    /**
     * An int here, unlike the String accion of AccionServicioRequest, so the server receives a
     * JSON number under this key.
     */
    private int accion;
    @SerializedName("mensajero_id")
    private int mensajeroId;
    @SerializedName("punto_id")
    private int puntoId;

    public TurnoRequest(int accion, int mensajeroId, int puntoId) {
        this.accion = accion;
        this.mensajeroId = mensajeroId;
        this.puntoId = puntoId;
    }

    public int getAccion() {
        return accion;
    }

    public void setAccion(int accion) {
        this.accion = accion;
    }

    public int getMensajeroId() {
        return mensajeroId;
    }

    public void setMensajeroId(int mensajeroId) {
        this.mensajeroId = mensajeroId;
    }

    public int getPuntoId() {
        return puntoId;
    }

    public void setPuntoId(int puntoId) {
        this.puntoId = puntoId;
    }
}
