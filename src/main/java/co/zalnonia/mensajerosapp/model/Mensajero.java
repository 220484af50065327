/*
 * Courier profile as Gson reads it, with annotations mapping the snake_case JSON keys
 * tipo_mensajero, estado_turno and punto_actual onto camelCase fields. Id, token, name, type,
 * photo, ID number, phone and plate are read-only. Only the connection flag, the shift state and
 * the current point have setters, so those three are the values the app can change locally after
 * the profile has been loaded.
 */
package co.zalnonia.mensajerosapp.model;

import com.google.gson.annotations.SerializedName;

public class Mensajero {
    private int id;
    private String token;
    private String nombre;

    /**
     * Courier type number; BackgroundTest shows DataRepository.setMensajero turning it into push
     * topics, for example type 2 subscribing to Mensajero_2 and Ecommerce.
     */
    @SerializedName("tipo_mensajero")
    private int tipoMensajero;

    /**
     * Kept as an int flag, not a boolean, so it takes whatever number the JSON carries.
     */
    private int conectado;

    @SerializedName("estado_turno")
    private int estadoTurno;

    @SerializedName("punto_actual")
    private int puntoActual;

    private String foto;
    private String cedula;
    private String telefono;
    private String placa;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getNombre() {
        return nombre;
    }

    public int getTipoMensajero() {
        return tipoMensajero;
    }

    public int getConectado() {
        return conectado;
    }

    public void setConectado(int conectado) {
        this.conectado = conectado;
    }

    public int getEstadoTurno() {
        return estadoTurno;
    }

    public void setEstadoTurno(int estadoTurno) {
        this.estadoTurno = estadoTurno;
    }

    public int getPuntoActual() {
        return puntoActual;
    }

    public void setPuntoActual(int puntoActual) {
        this.puntoActual = puntoActual;
    }

    public String getFoto() {
        return foto;
    }

    public String getCedula() {
        return cedula;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getPlaca() {
        return placa;
    }
}
