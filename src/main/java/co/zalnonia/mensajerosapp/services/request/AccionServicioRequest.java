/*
 * Carries the parameters of an action on a service, which Gson serializes: the three annotated
 * fields use snake_case keys and the rest use their field names. Each constructor fills a
 * different subset. The first adds payment and delivery terms, the second adds cause, subcause and
 * comment, and the third sets only the three payment fields. Fields that a constructor skips stay
 * null, except mensajero, which stays 0. version is filled only through its setter.
 */
package co.zalnonia.mensajerosapp.services.request;

import com.google.gson.annotations.SerializedName;

public class AccionServicioRequest {
    private String servicio;
    private int mensajero;
    private String accion;
    private String motivo;
    @SerializedName("payment_terms")
    private String paymentTerms;
    @SerializedName("delivery_terms")
    private String deliveryTerms;
    @SerializedName("payment_means")
    private Integer paymentMeans;
    /**
     * These three fields have no accessors, so only the second constructor can give them a value.
     */
    private String causa;
    private String subcausa;
    private String comentario;

    private String version;

    public AccionServicioRequest(String servicioId, int mensajeroId, String accion, String motivo, String paymentTerms, String deliveryTerms, int paymentMeans) {
        this.servicio = servicioId;
        this.mensajero = mensajeroId;
        this.accion = accion;
        this.motivo = motivo;
        this.paymentTerms = paymentTerms;
        this.deliveryTerms = deliveryTerms;
        this.paymentMeans = paymentMeans;
    }

    public AccionServicioRequest(String servicioId, int mensajeroId, String accion, String motivo, String causa, String subcausa, String comentario) {
        this.servicio = servicioId;
        this.mensajero = mensajeroId;
        this.accion = accion;
        this.motivo = motivo;
        this.causa = causa;
        this.subcausa = subcausa;
        this.comentario = comentario;
    }

    /**
     * Leaves servicio, accion and motivo null and mensajero at 0, so a caller that needs them must
     * set them through the setters.
     */
    public AccionServicioRequest(String paymentTerms, String deliveryTerms, Integer paymentMeans) {
        this.paymentTerms = paymentTerms;
        this.deliveryTerms = deliveryTerms;
        this.paymentMeans = paymentMeans;
    }

    public String getServicio() {
        return servicio;
    }

    public void setServicio(String servicio) {
        this.servicio = servicio;
    }

    public int getMensajero() {
        return mensajero;
    }

    public void setMensajero(int mensajero) {
        this.mensajero = mensajero;
    }

    public String getAccion() {
        return accion;
    }

    public void setAccion(String accion) {
        this.accion = accion;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public String getPaymentTerms() {
        return paymentTerms;
    }

    public void setPaymentTerms(String paymentTerms) {
        this.paymentTerms = paymentTerms;
    }

    public String getDeliveryTerms() {
        return deliveryTerms;
    }

    public void setDeliveryTerms(String deliveryTerms) {
        this.deliveryTerms = deliveryTerms;
    }

    public Integer getPaymentMeans() {
        return paymentMeans;
    }

    public void setPaymentMeans(int paymentMeans) {
        this.paymentMeans = paymentMeans;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
