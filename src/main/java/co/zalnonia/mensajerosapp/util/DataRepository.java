/*
 * Keeps the app's in-memory data in one shared object: three id-keyed maps of services (active,
 * pending, history), the service type and state catalogues, the logged-in messenger, the current
 * service and several UI flags. sincronizar replaces all of it from one Synchronization response.
 * setMensajero also subscribes the device to Firebase Messaging topics and posts an EventBus
 * event. setServiceFinished(true) moves the current service from the active map to the history
 * map. Map getters return null rather than an empty collection until something has been stored.
 */
package co.zalnonia.mensajerosapp.util;

import android.graphics.Bitmap;

import co.zalnonia.mensajerosapp.events.SimpleEvent;
import co.zalnonia.mensajerosapp.fragments.FragmentDetalleServicio;
import co.zalnonia.mensajerosapp.model.EstadoServicio;
import co.zalnonia.mensajerosapp.model.Mensajero;
import co.zalnonia.mensajerosapp.model.Servicio;
import co.zalnonia.mensajerosapp.model.TipoServicio;
import co.zalnonia.mensajerosapp.services.response.Synchronization;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DataRepository {

    /**
     * The single instance, created on the first getInstance call and reused for the life of the
     * process.
     */
    private static DataRepository mDataRepository;

    /**
     * Active services keyed by Servicio.getId(). LinkedHashMap keeps insertion order, so lists
     * come out in the order services were added. Stays null until the first add or set.
     */
    private LinkedHashMap<String, Servicio> mServiciosActivos;
    private LinkedHashMap<String, Servicio> mServiciosHistorial;
    /**
     * Pending services, also keyed by id. getServicioPendiente can still find an entry by its
     * customer order code.
     */
    private LinkedHashMap<String, Servicio> mServiciosPendientes;

    private List<TipoServicio> tiposServicio;
    private List<EstadoServicio> estadosServicio;

    private Servicio mCurrentService;
    private Mensajero mensajero;

    private Bitmap firma;

    private boolean serviceFinished = false;

    private boolean newNotification = false;

    private boolean finalizandoServicio = false;

    private boolean mensajeroLoggued = false;

    private boolean refreshPendientes = false;

    private int numNotifications = 0;

    /**
     * Stays "0" until setVersion stores a value.
     */
    private String version = "0";

    private DataRepository() {
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static DataRepository getInstance() {
        if (mDataRepository == null) {
            mDataRepository = new DataRepository();
        }
        return mDataRepository;
    }

    /**
     * Returns the map's live values view, so later adds and removes show through it. Returns null,
     * not an empty collection, before any add or set.
     */
    public Collection<Servicio> getServiciosActivos() {
        if (mServiciosActivos != null) {
            return mServiciosActivos.values();
        }
        return null;
    }

    public void addServicioActivo(Servicio servicio) {
        if (mServiciosActivos == null) {
            mServiciosActivos = new LinkedHashMap<>();
        }

        mServiciosActivos.put(servicio.getId(), servicio);
    }

    public Servicio getServicioActivo(String servicioId) {
        if (mServiciosActivos != null) {
            return mServiciosActivos.get(servicioId);
        }

        return null;
    }

    public void removeServicioActivo(String servicioId) {
        if (mServiciosActivos != null) {
            mServiciosActivos.remove(servicioId);
        }
    }

    /**
     * Merges rather than replaces. If the map holds ids A and B and the list holds B and C, the
     * map ends with A, B and C, and B is overwritten. An empty or null list clears the map.
     */
    public void setServiciosActivos(List<Servicio> serviciosActivos) {
        if (mServiciosActivos == null) {
            mServiciosActivos = new LinkedHashMap<>();
        }

        if (serviciosActivos != null) {
            if (serviciosActivos.size() == 0) {
                mServiciosActivos.clear();
            }
            for (Servicio servicio : serviciosActivos) {
                mServiciosActivos.put(servicio.getId(), servicio);
            }
        } else {
            mServiciosActivos.clear();
        }
    }

    /**
     * Swaps in the caller's map object itself. Passing null makes the getters return null until
     * the next add or list-based set recreates the map.
     */
    public void setServiciosActivos(LinkedHashMap<String, Servicio> servicios) {
        this.mServiciosActivos = servicios;
    }

    /**
     * Builds a new list on each call that leaves out every service whose tipoServicioId is 7.
     * Unlike the active and history getters, changes to the map after the call do not show in the
     * result.
     */
    public Collection<Servicio> getServiciosPendientes() {
        if (mServiciosPendientes != null) {
            Collection<Servicio> pendientes = mServiciosPendientes.values();
            Collection<Servicio> new_pendientes = new ArrayList<>();

            for (Servicio servicio : pendientes) {
                if (servicio.getTipoServicioId() != 7) {
                    new_pendientes.add(servicio);
                }
            }
            return new_pendientes;
        }
        return null;
    }

    public void addServicioPendiente(Servicio servicio) {
        if (mServiciosPendientes == null) {
            mServiciosPendientes = new LinkedHashMap<>();
        }

        mServiciosPendientes.put(servicio.getId(), servicio);
    }

    /**
     * Linear scan in insertion order that ignores case. It returns the first entry whose key or
     * codigoPedidoCliente matches, so an order code can stand in for the service id.
     */
    public Servicio getServicioPendiente(String servicioId) {
        if (mServiciosPendientes != null) {
            for (Map.Entry<String, Servicio> entry : mServiciosPendientes.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(servicioId)) {
                    return entry.getValue();
                } else if (entry.getValue() != null && entry.getValue().getCodigoPedidoCliente() != null && entry.getValue().getCodigoPedidoCliente().equalsIgnoreCase(servicioId)) {
                    return entry.getValue();
                }
            }
        }

        return null;
    }

    /**
     * Removal needs the exact map key (the service id). Case-insensitive or order-code matches
     * from getServicioPendiente are not removed.
     */
    public void removeServicioPendiente(String servicioId) {
        if (mServiciosPendientes != null) {
            mServiciosPendientes.remove(servicioId);
        }
    }

    /**
     * Same merge rules as setServiciosActivos: an empty or null list clears the map, and otherwise
     * entries are added or overwritten by id.
     */
    public void setServiciosPendientes(List<Servicio> serviciosPendientes) {
        if (mServiciosPendientes == null) {
            mServiciosPendientes = new LinkedHashMap<>();
        }

        if (serviciosPendientes != null) {
            if (serviciosPendientes.size() == 0) {
                mServiciosPendientes.clear();
            }
            for (Servicio servicio : serviciosPendientes) {
                mServiciosPendientes.put(servicio.getId(), servicio);
            }
        } else {
            mServiciosPendientes.clear();
        }

    }

    public void setServiciosPendientes(LinkedHashMap<String, Servicio> servicios) {
        this.mServiciosPendientes = servicios;
    }

    public Collection<Servicio> getServiciosHistorial() {
        if (mServiciosHistorial != null) {
            return mServiciosHistorial.values();
        }
        return null;
    }

    public void addServicioHistorial(Servicio servicio) {
        if (mServiciosHistorial == null) {
            mServiciosHistorial = new LinkedHashMap<>();
        }

        mServiciosHistorial.put(servicio.getId(), servicio);
    }

    public Servicio getServicioHistorial(String servicioId) {
        if (mServiciosHistorial != null) {
            return mServiciosHistorial.get(servicioId);
        }

        return null;
    }

    public void removeServicioHistorial(String servicioId) {
        if (mServiciosHistorial != null) {
            mServiciosHistorial.remove(servicioId);
        }
    }

    public void setServiciosHistorial(List<Servicio> serviciosHistorial) {
        if (mServiciosHistorial == null) {
            mServiciosHistorial = new LinkedHashMap<>();
        }

        if (serviciosHistorial != null) {
            if (serviciosHistorial.size() == 0) {
                mServiciosHistorial.clear();
            }
            for (Servicio servicio : serviciosHistorial) {
                mServiciosHistorial.put(servicio.getId(), servicio);
            }
        } else {
            mServiciosHistorial.clear();
        }

    }

    public void setServiciosHistorial(LinkedHashMap<String, Servicio> servicios) {
        this.mServiciosHistorial = servicios;
    }

    public Servicio getCurrentService() {
        return mCurrentService;
    }

    public void setCurrentService(Servicio service) {
        mCurrentService = service;
    }

    public Mensajero getMensajero() {
        return mensajero;
    }

    /**
     * mensajero must be non-null, because getId is called on it. The logged-in flag is set before
     * any topic subscription.
     */
    public void setMensajero(Mensajero mensajero) {
        this.mensajero = mensajero;
        setMensajeroLoggued(true);

        // Per-messenger topic built from the id, so messages can be sent to this one messenger.
        FirebaseMessaging.getInstance().subscribeToTopic("Mensajero_" + mensajero.getId());

        // Each known type (1, 2, 3) subscribes to its own role topic and drops the other two,
        // leaving the device on exactly one role topic. Any other value leaves the role topics
        // unchanged.
        switch (mensajero.getTipoMensajero()) {
            case 1://Mensajero
                FirebaseMessaging.getInstance().subscribeToTopic("Mensajero");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("Ecommerce");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("Domiciliario");
                break;
            case 2://Ecommerce
                FirebaseMessaging.getInstance().subscribeToTopic("Ecommerce");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("Mensajero");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("Domiciliario");
                break;
            case 3://Domiciliario
                FirebaseMessaging.getInstance().subscribeToTopic("Domiciliario");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("Mensajero");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("Ecommerce");
                break;
        }

        // Posted after the messenger and topics are updated, so subscribers read the new state.
        EventBus.getDefault().post(new SimpleEvent());
    }

    public Bitmap getFirma() {
        return firma;
    }

    public void setFirma(Bitmap firma) {
        this.firma = firma;
    }

    public List<EstadoServicio> getEstadosServicio() {
        return estadosServicio;
    }

    public void setEstadosServicio(List<EstadoServicio> estadosServicio) {
        this.estadosServicio = estadosServicio;
    }

    public List<TipoServicio> getTiposServicio() {
        return tiposServicio;
    }

    /**
     * Returns the first state whose id matches. Returns null when the catalogue is not loaded or
     * no state matches.
     */
    public EstadoServicio getEstadoServicio(int estadoServicioId) {
        if (estadosServicio != null) {
            for(EstadoServicio e : estadosServicio) {
                if(e.getId() == estadoServicioId) {
                    return e;
                }
            }
        }

        return null;
    }

    public void setTiposServicio(List<TipoServicio> tiposServicio) {
        this.tiposServicio = tiposServicio;
    }

    public TipoServicio getTipoServicio(int tipoServicio) {
        if (tiposServicio != null) {
            for(TipoServicio t : tiposServicio) {
                if(t.getId() == tipoServicio) {
                    return t;
                }
            }
        }

        return null;
    }

    /**
     * Clears every map first, so the list-based setters below replace the content instead of
     * merging with old entries. The synchronization argument must be non-null.
     */
    public void sincronizar(Synchronization synchronization) {
        if (mServiciosActivos != null) {
            mServiciosActivos.clear();
        }

        if (mServiciosHistorial != null) {
            mServiciosHistorial.clear();
        }

        if (mServiciosPendientes != null) {
            mServiciosPendientes.clear();
        }


        setServiciosActivos(synchronization.getActivos());
        setServiciosPendientes(synchronization.getPendientes());
        setServiciosHistorial(synchronization.getHistorial());
        // The type and state catalogues are replaced by reference with the response's lists.
        setTiposServicio(synchronization.getTiposServicio());
        setEstadosServicio(synchronization.getEstadosServicio());
    }

    public boolean isServiceFinished() {
        return serviceFinished;
    }

    /**
     * Passing true requires setCurrentService to have been called first, because mCurrentService
     * is dereferenced. Passing false only clears the flag and moves nothing back.
     */
    public void setServiceFinished(boolean serviceFinished) {
        this.serviceFinished = serviceFinished;
        if(serviceFinished) {
            mCurrentService.setEstadoServicioId(FragmentDetalleServicio.FINALIZAR_SERVICIO);
            // The state object may be null if the state catalogue has not been loaded. The numeric
            // id is set either way.
            mCurrentService.setEstadoServicio(getEstadoServicio(FragmentDetalleServicio.FINALIZAR_SERVICIO));

            // Removes the service from the active map and then adds it to the history map under
            // the same id.
            removeServicioActivo(mCurrentService.getId());
            addServicioHistorial(mCurrentService);
        }
    }

    public boolean isNewNotification() {
        return newNotification;
    }

    public void setNewNotification(boolean newNotification) {
        this.newNotification = newNotification;
    }

    public boolean isFinalizandoServicio() {
        return finalizandoServicio;
    }

    public void setFinalizandoServicio(boolean finalizandoServicio) {
        this.finalizandoServicio = finalizandoServicio;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isMensajeroLoggued() {
        return mensajeroLoggued;
    }

    public void setMensajeroLoggued(boolean mensajeroLoggued) {
        this.mensajeroLoggued = mensajeroLoggued;
    }

    public boolean isRefreshPendientes() {
        return refreshPendientes;
    }

    public void setRefreshPendientes(boolean refreshPendientes) {
        this.refreshPendientes = refreshPendientes;
    }

    public int getNumNotifications() {
        return numNotifications;
    }

    /**
     * Stores the count as given; nothing in this class changes it on its own.
     */
    public void setNumNotifications(int numNotifications) {
        this.numNotifications = numNotifications;
    }
}
