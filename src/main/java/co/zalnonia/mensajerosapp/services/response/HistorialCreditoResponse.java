/*
 * Models a server reply carrying a message, an error flag, a credit figure and an array of
 * ServicioTotal entries. Each entry holds a date, a value, an integer reacarga and a current
 * credit, which the annotation maps from credito_actual. The constructor without arguments lets
 * the reply be built empty and filled field by field.
 */
package co.zalnonia.mensajerosapp.services.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HistorialCreditoResponse implements Serializable {
    private String message;
    private boolean error;
    private double creditos;
    /**
     * Stays null when the constructor without arguments is used and nothing sets it, so callers
     * iterating it must handle null.
     */
    private ServicioTotal[] servicios;

    /**
     * Leaves every field at its default: message and servicios null, error false, creditos 0.0.
     */
    public HistorialCreditoResponse() {

    }

    public HistorialCreditoResponse(String message, boolean error, double creditos, ServicioTotal[] servicios) {
        this.message = message;
        this.error = error;
        this.creditos = creditos;
        this.servicios = servicios;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public double getCreditos() {
        return creditos;
    }

    public void setCreditos(double creditos) {
        this.creditos = creditos;
    }

    public ServicioTotal[] getServicios() {
        return servicios;
    }

    public void setServicios(ServicioTotal[] servicios) {
        this.servicios = servicios;
    }

    /**
     * Not static, so each instance is tied to an enclosing HistorialCreditoResponse and is created
     * from outside as response.new ServicioTotal(...).
     */
    public class ServicioTotal {
            /**
             * The date is kept as the raw string from the reply, with no parsing.
             */
            private String fecha;
            private double valor;
            private int reacarga;
            @SerializedName("credito_actual")
            private double creditoActual;

            public ServicioTotal(String mensaje, String negocioNombre, String fecha, double valor, int reacarga, double creditoActual) {
                this.fecha = fecha;
                this.valor = valor;
                this.reacarga = reacarga;
                this.creditoActual = creditoActual;
            }

            public String getFecha() {
                return fecha;
            }

            public void setFecha(String fecha) {
                this.fecha = fecha;
            }

            public double getValor() {
                return valor;
            }

            public void setValor(double valor) {
                this.valor = valor;
            }

            public int getReacarga() {
                return reacarga;
            }

            public void setReacarga(int reacarga) {
                this.reacarga = reacarga;
            }

            public double getCreditoActual() {
                return creditoActual;
            }

            public void setCreditoActual(double creditoActual) {
                this.creditoActual = creditoActual;
            }
        }
}
