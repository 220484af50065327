/*
 * Renders the courier's service list. Each row shows the service's type, pickup date, description,
 * status with a colored badge and the time elapsed since pickup, plus the final delivery address
 * for type 7 services. getView recycles convertView and resets the fields it changes. getDateDiff
 * turns the gap between the pickup date and now into a short count with its unit on a second line.
 */
package co.zalnonia.mensajerosapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.model.DetalleServicio;
import co.zalnonia.mensajerosapp.model.Servicio;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ServicioAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Servicio> servicioItems;

    public ServicioAdapter(Activity activity, List<Servicio> servicioItems) {
        this.activity = activity;
        this.servicioItems = servicioItems;
    }

    @Override
    public int getCount() {
        return servicioItems.size();
    }

    @Override
    public Object getItem(int position) {
        return servicioItems.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated only when the widget has none to recycle; a recycled row keeps its old
        // texts until they are overwritten below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item_servicio, null);

        TextView txtTipoServicio =  convertView.findViewById(R.id.txtTipoServicio);
        TextView txtFechaServicio =  convertView.findViewById(R.id.txtFechaServicio);
        TextView txtDescripcion =  convertView.findViewById(R.id.txtDescripcion);
        TextView txtEstadoServicio =  convertView.findViewById(R.id.txtEstadoServicio);
        LinearLayout llDireccion =  convertView.findViewById(R.id.llDireccion);
        TextView txtDireccion =  convertView.findViewById(R.id.txtDireccion);

        Servicio servicio = servicioItems.get(position);
        String fechaRegistro = servicio.getFechaRecogida().toUpperCase();

        txtFechaServicio.setText(fechaRegistro);
        txtTipoServicio.setText(servicio.getTipoServicio().getNombre());
        txtEstadoServicio.setText(servicio.getEstadoServicio().getNombre());
        txtDescripcion.setText(servicio.getDescripcion().toUpperCase());

        // For type 7 services the uppercased description just set is replaced by the client's
        // order code.
        if(servicio.getTipoServicioId() == 7) {
            txtDescripcion.setText(servicio.getCodigoPedidoCliente());

        }

        // Obtener la dirección de entrega de los servicios de tipo 7
        // A recycled row may still show another service's address, so it is hidden until one is set.
        llDireccion.setVisibility(View.GONE);
        // The address comes from the last DetalleServicio and is shown only when there are at
        // least two details and that last one has type "Entrega"; otherwise the section stays
        // hidden.
        if(servicio.getTipoServicioId() == 7) {
           int nroDetalles = servicio.getDetalleServicios().size();
            if(nroDetalles > 1) {
                int posUltimaEntrega = nroDetalles -1;
                DetalleServicio dsUltimoPunto = servicio.getDetalleServicios().get(posUltimaEntrega);
                if(dsUltimoPunto.getTipo().equals("Entrega")) {
                    txtDireccion.setText(dsUltimoPunto.getDireccion());
                    llDireccion.setVisibility(View.VISIBLE);
                }
            }

        }

        // Change the badge color
       String colorBadge = servicio.getEstadoServicio().getColor();
        // The badge background must be a GradientDrawable for this cast. The status color must be
        // a string Color.parseColor accepts, such as #RRGGBB, or it throws
        // IllegalArgumentException.
        LinearLayout llBadge = convertView.findViewById(R.id.badge);
        GradientDrawable gradientDrawable = (GradientDrawable) llBadge.getBackground();
        gradientDrawable.setColor(Color.parseColor(colorBadge));

        // Show the time between when the service begin and now
        Date dateServiceRegister = null;
        // The pickup date is parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone. If
        // parsing fails, the stack trace is printed and the elapsed-time text is left unchanged.
        try {
            SimpleDateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateServiceRegister = srcDf.parse(servicio.getFechaRecogida());
            Date now = Calendar.getInstance().getTime();
            TextView txtTiempoServicio = convertView.findViewById(R.id.txtTiempoServicio);
            txtTiempoServicio.setText(getDateDiff(dateServiceRegister, now));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Picks the largest fitting unit for date2 minus date1, each conversion truncating. For
     * example, 45 minutes gives "45\nmin". 150 minutes is not under 100, so it gives 2 hours,
     * "2\nhoras". 30 hours gives "1\ndías". A date1 after date2 yields a negative minute count.
     */
    public String getDateDiff(Date date1, Date date2 ) {
        String diffTime = "";
        long timeDiff = date2.getTime() - date1.getTime();

        if(TimeUnit.MILLISECONDS.toMinutes(timeDiff) < 100 ) {
            diffTime = TimeUnit.MILLISECONDS.toMinutes(timeDiff) + "\nmin";
        } else if(TimeUnit.MILLISECONDS.toHours(timeDiff) < 24 ) {
            diffTime = TimeUnit.MILLISECONDS.toHours(timeDiff) + "\nhoras";
        } else {
            diffTime = TimeUnit.MILLISECONDS.toDays(timeDiff) + "\ndías";
        }

        return diffTime;
    }
}
