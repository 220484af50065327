/*
 * Read-only service state with a numeric id, a display name and a color string; no member of the
 * class assigns any of them.
 */
package co.zalnonia.mensajerosapp.model;

public class EstadoServicio {
    private int id;
    private String nombre;
    private String color;

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getColor() {
        return color;
    }
}
