/*
 * Read-only pair of a service detail's type and address; no member of the class assigns either
 * field.
 */
package co.zalnonia.mensajerosapp.model;

public class DetalleServicio {
    private String tipo;
    private String direccion;

    public String getTipo() {
        return tipo;
    }

    public String getDireccion() {
        return direccion;
    }
}
