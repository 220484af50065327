/*
 * Body of a charge request: Gson writes the client order code under codigo_pedido_cliente and the
 * service id under servicio.
 */
package co.zalnonia.mensajerosapp.services.request;

import com.google.gson.annotations.SerializedName;

public class CobroRequest {
    @SerializedName("codigo_pedido_cliente")
    private String codigoPedidoCliente;
    private String servicio;

    public CobroRequest(String codigoPedidoCliente, String servicioId) {
        this.codigoPedidoCliente = codigoPedidoCliente;
        this.servicio = servicioId;
    }
}
