/*
 * Read-only service type with a numeric id, a name and a description; no member of the class
 * assigns any field.
 */
package co.zalnonia.mensajerosapp.model;

public class TipoServicio {
    private int id;
    private String nombre;
    private String descripcion;

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
