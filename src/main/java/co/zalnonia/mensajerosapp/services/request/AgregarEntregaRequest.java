/*
 * Holds a messenger id and a shipping id, sent as JSON under the keys mensajero_id and
 * shipping_id.
 */
package co.zalnonia.mensajerosapp.services.request;

import com.google.gson.annotations.SerializedName;

public class AgregarEntregaRequest {
    @SerializedName("mensajero_id")
    private int mensajeroId;
    @SerializedName("shipping_id")
    private String shippingId;

    /**
     * Assigns through the setters rather than the fields directly; getMensajero and setMensajero
     * read and write mensajeroId.
     */
    public AgregarEntregaRequest(int mensajeroId, String shippingId) {
        setMensajero(mensajeroId);
        setShippingId(shippingId);
    }

    public int getMensajero() {
        return mensajeroId;
    }

    public void setMensajero(int mensajeroId) {
        this.mensajeroId = mensajeroId;
    }

    public String getShippingId() {
        return shippingId;
    }

    public void setShippingId(String shippingId) {
        this.shippingId = shippingId;
    }
}
