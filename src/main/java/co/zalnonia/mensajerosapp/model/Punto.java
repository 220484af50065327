/*
 * Read-only point with an id and a name, listed as a transfer target.
 */
package co.zalnonia.mensajerosapp.model;

public class Punto {
    private int id;
    private String nombre;

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }
}
