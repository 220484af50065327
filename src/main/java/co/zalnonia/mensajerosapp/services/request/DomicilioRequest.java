/*
 * Describes a delivery to create: the customer, the amount to collect, a description, the point
 * and the messenger. The nested Cliente is written as its own object, and three fields are renamed
 * to snake_case keys.
 */
package co.zalnonia.mensajerosapp.services.request;

import co.zalnonia.mensajerosapp.model.Cliente;

import com.google.gson.annotations.SerializedName;

public class DomicilioRequest {
    private Cliente cliente;
    /**
     * The JSON key total_recaudo differs from the field name totalOrden. Renaming the field keeps
     * the key, but changing the annotation changes what the server receives.
     */
    @SerializedName("total_recaudo")
    private double totalOrden;
    private String descripcion;
    @SerializedName("punto_id")
    private int puntoId;
    @SerializedName("mensajero_id")
    private int mensajeroId;

    /**
     * Stores every argument as given: cliente may be null, and no amount or id is checked.
     */
    public DomicilioRequest(Cliente cliente, double totalOrden, String descripcion, int puntoId, int mensajeroId) {
        this.cliente = cliente;
        this.totalOrden = totalOrden;
        this.descripcion = descripcion;
        this.puntoId = puntoId;
        this.mensajeroId = mensajeroId;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public double getTotalOrden() {
        return totalOrden;
    }

    public void setTotalOrden(double totalOrden) {
        this.totalOrden = totalOrden;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getPuntoId() {
        return puntoId;
    }

    public void setPuntoId(int puntoId) {
        this.puntoId = puntoId;
    }

    public int getMensajeroId() {
        return mensajeroId;
    }

    public void setMensajeroId(int mensajeroId) {
        this.mensajeroId = mensajeroId;
    }
}
