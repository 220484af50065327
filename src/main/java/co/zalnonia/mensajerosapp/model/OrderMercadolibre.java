package co.zalnonia.mensajerosapp.model;

/**
 * The JSON held in the QR code of a scanned package label; only its id is read.
 */
public class OrderMercadolibre {
    private String id;

    public String getId() {
        return id;
    }
}
