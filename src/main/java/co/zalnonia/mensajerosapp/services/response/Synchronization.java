/*
 * Bundles the lists returned by a synchronization: service states, service types and three lists
 * of services named activos, historial and pendientes. Every getter returns the stored list
 * itself, so changes made through a returned list are seen by later callers.
 */
package co.zalnonia.mensajerosapp.services.response;

import co.zalnonia.mensajerosapp.model.EstadoServicio;
import co.zalnonia.mensajerosapp.model.Servicio;
import co.zalnonia.mensajerosapp.model.TipoServicio;

import java.util.List;

public class Synchronization {
    private List<EstadoServicio> estadosServicio;
    private List<TipoServicio> tiposServicio;
    /**
     * The three service lists share the Servicio type, and only the field a list sits in tells the
     * groups apart, so swapping setters mixes them.
     */
    private List<Servicio> activos;
    private List<Servicio> historial;
    private List<Servicio> pendientes;

    public List<EstadoServicio> getEstadosServicio() {
        return estadosServicio;
    }

    public void setEstadosServicio(List<EstadoServicio> estadosServicio) {
        this.estadosServicio = estadosServicio;
    }

    public List<TipoServicio> getTiposServicio() {
        return tiposServicio;
    }

    public void setTiposServicio(List<TipoServicio> tiposServicio) {
        this.tiposServicio = tiposServicio;
    }

    public List<Servicio> getActivos() {
        return activos;
    }

    public void setActivos(List<Servicio> activos) {
        this.activos = activos;
    }

    public List<Servicio> getHistorial() {
        return historial;
    }

    public void setHistorial(List<Servicio> historial) {
        this.historial = historial;
    }

    public List<Servicio> getPendientes() {
        return pendientes;
    }

    public void setPendientes(List<Servicio> pendientes) {
        this.pendientes = pendientes;
    }
}
