/*
 * Immutable holder of a customer's contact data: name, mobile number, landline number and address,
 * each fixed once by the constructor and never changed afterwards, since the class has no setters.
 */
package co.zalnonia.mensajerosapp.model;

public class Cliente {
    private String nombre;
    private String celular;
    private String telefono;
    private String direccion;

    public Cliente(String nombre, String celular, String telefono, String direccion) {
        this.nombre = nombre;
        this.celular = celular;
        this.telefono = telefono;
        this.direccion = direccion;
    }

    public String getNombre() {
        return nombre;
    }

    public String getCelular() {
        return celular;
    }

    public String getTelefono() {
        return telefono;
    }
}
