/*
 * Holds one service record as exchanged with the server through Gson. @SerializedName maps the
 * snake_case JSON keys onto camelCase fields, and fields without it use their own names as keys.
 * Nested Cliente, EstadoServicio, TipoServicio, DetalleServicio and Causa objects are filled by
 * the same deserialization. Instances come from Gson through the no-argument constructor, or from
 * the full constructor, which sets every field except detalleServicios, causas, datosExtras,
 * codigoPedidoASAP, usuario and version.
 */
package co.zalnonia.mensajerosapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Servicio {
    /**
     * Kept as a String, unlike the int identifiers below; Gson reads it from the JSON key of the
     * same name.
     */
    private String id;

    /**
     * Stored as the raw text the server sends; nothing here parses or checks the date format.
     */
    @SerializedName("fecha_recogida")
    private String fechaRecogida;
    private String descripcion;

    /**
     * Declared as an int, so the JSON must carry a number; a true/false value makes Gson's int
     * parsing fail.
     */
    @SerializedName("ida_vuelta")
    private int idaVuelta;

    @SerializedName("valor_declarado")
    private double valorDeclarado;

    @SerializedName("total_kilometros")
    private double totalKilometros;

    private double total;

    private String foto;

    private boolean isFoto;

    @SerializedName("tipo_servicio_id")
    private int tipoServicioId;

    @SerializedName("estado_servicio_id")
    private int estadoServicioId;

    @SerializedName("user_id")
    private int userId;

    @SerializedName("ciudad_id")
    private int ciudadId;

    /**
     * Deserialized as a whole nested object from the JSON object under "cliente"; stays null when
     * that key is absent.
     */
    private Cliente cliente;

    @SerializedName("linea_credito")
    private String lineaCredito;

    /**
     * A numeric code, while lineaCredito above is text; neither is checked against a set of
     * allowed values here.
     */
    @SerializedName("tipo_pago")
    private int tipoPago;

    private int ecommerce;

    @SerializedName("pago_mensajero")
    private double pagoMensajero;

    private EstadoServicio estadoServicio;
    private TipoServicio tipoServicio;
    private List<DetalleServicio> detalleServicios;
    private List<Causa> causas;

    @SerializedName("codigo_pedido_cliente")
    private String codigoPedidoCliente;

    @SerializedName("datos_extras")
    private String datosExtras;

    @SerializedName("codigo_pedido_asap")
    private String codigoPedidoASAP;

    private String usuario;

    private String version;

    /**
     * Copies each argument straight into its field with no checks; the six fields it does not take
     * keep null until a setter or deserialization fills them.
     */
    public Servicio(String id, String fechaRecogida, String descripcion, int idaVuelta, double valorDeclarado, double totalKilometros, double total, String foto, boolean isFoto, int tipoServicioId, int estadoServicioId, int userId, int ciudadId, Cliente cliente, String lineaCredito, int tipoPago, int ecommerce, double pagoMensajero, EstadoServicio estadoServicio, TipoServicio tipoServicio, String codigoPedidoCliente) {
        this.id = id;
        this.fechaRecogida = fechaRecogida;
        this.descripcion = descripcion;
        this.idaVuelta = idaVuelta;
        this.valorDeclarado = valorDeclarado;
        this.totalKilometros = totalKilometros;
        this.total = total;
        this.foto = foto;
        this.isFoto = isFoto;
        this.tipoServicioId = tipoServicioId;
        this.estadoServicioId = estadoServicioId;
        this.userId = userId;
        this.ciudadId = ciudadId;
        this.cliente = cliente;
        this.lineaCredito = lineaCredito;
        this.tipoPago = tipoPago;
        this.ecommerce = ecommerce;
        this.pagoMensajero = pagoMensajero;
        this.estadoServicio = estadoServicio;
        this.tipoServicio = tipoServicio;
        this.codigoPedidoCliente = codigoPedidoCliente;
    }

    /**
     * Gson builds instances through this constructor and then writes each field present in the
     * JSON directly.
     */
    public Servicio() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFechaRecogida() {
        return fechaRecogida;
    }

    public void setFechaRecogida(String fechaRecogida) {
        this.fechaRecogida = fechaRecogida;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getIdaVuelta() {
        return idaVuelta;
    }

    public void setIdaVuelta(int idaVuelta) {
        this.idaVuelta = idaVuelta;
    }

    public double getValorDeclarado() {
        return valorDeclarado;
    }

    public void setValorDeclarado(double valorDeclarado) {
        this.valorDeclarado = valorDeclarado;
    }

    public double getTotalKilometros() {
        return totalKilometros;
    }

    public void setTotalKilometros(double totalKilometros) {
        this.totalKilometros = totalKilometros;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public boolean getIsFoto() {
        return isFoto;
    }

    public void setIsFoto(boolean isFoto) {
        this.isFoto = isFoto;
    }

    public int getTipoServicioId() {
        return tipoServicioId;
    }

    public void setTipoServicioId(int tipoServicioId) {
        this.tipoServicioId = tipoServicioId;
    }

    public int getEstadoServicioId() {
        return estadoServicioId;
    }

    public void setEstadoServicioId(int estadoServicioId) {
        this.estadoServicioId = estadoServicioId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCiudadId() {
        return ciudadId;
    }

    public void setCiudadId(int ciudadId) {
        this.ciudadId = ciudadId;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public String getLineaCredito() {
        return lineaCredito;
    }

    public void setLineaCredito(String lineaCredito) {
        this.lineaCredito = lineaCredito;
    }

    public int getTipoPago() {
        return tipoPago;
    }

    public void setTipoPago(int tipoPago) {
        this.tipoPago = tipoPago;
    }

    public int getEcommerce() {
        return ecommerce;
    }

    public void setEcommerce(int ecommerce) {
        this.ecommerce = ecommerce;
    }

    public double getPagoMensajero() {
        return pagoMensajero;
    }

    public void setPagoMensajero(double pagoMensajero) {
        this.pagoMensajero = pagoMensajero;
    }

    public EstadoServicio getEstadoServicio() {
        return estadoServicio;
    }

    public void setEstadoServicio(EstadoServicio estadoServicio) {
        this.estadoServicio = estadoServicio;
    }

    public TipoServicio getTipoServicio() {
        return tipoServicio;
    }

    public void setTipoServicio(TipoServicio tipoServicio) {
        this.tipoServicio = tipoServicio;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<DetalleServicio> getDetalleServicios() {
        return detalleServicios;
    }

    public void setDetalleServicios(List<DetalleServicio> detalleServicios) {
        this.detalleServicios = detalleServicios;
    }

    public String getCodigoPedidoCliente() {
        return codigoPedidoCliente;
    }

    public void setCodigoPedidoCliente(String codigoPedidoCliente) {
        this.codigoPedidoCliente = codigoPedidoCliente;
    }

    public String getDatosExtras() {
        return datosExtras;
    }

    public void setDatosExtras(String datosExtras) {
        this.datosExtras = datosExtras;
    }

    public String getCodigoPedidoASAP() {
        return codigoPedidoASAP;
    }

    public void setCodigoPedidoASAP(String codigoPedidoASAP) {
        this.codigoPedidoASAP = codigoPedidoASAP;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Read-only: no setter exists and neither constructor sets it, so only Gson deserialization
     * fills it.
     */
    public List<Causa> getCausas() {
        return causas;
    }
}
