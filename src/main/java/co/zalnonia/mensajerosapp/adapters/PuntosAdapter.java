/*
 * Feeds a list of Punto objects to an ArrayAdapter for a spinner or list, drawing each entry as a
 * punto_item row holding the point's name. getView and getDropDownView both route to
 * getCustomView, which reads from the same list handed to the ArrayAdapter superclass, so the rows
 * drawn agree with the count the superclass reports.
 */
package co.zalnonia.mensajerosapp.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.model.Punto;

import java.util.ArrayList;

public class PuntosAdapter extends ArrayAdapter<Punto> {

    private Context context;
    private ArrayList<Punto> puntos;
    /**
     * Holds the Punto of the row built most recently; each getCustomView call overwrites it, so it
     * means nothing between calls.
     */
    Punto currRowVal = null;
    public Resources res;

    LayoutInflater inflater;

    public PuntosAdapter(Context context, int textViewResId, ArrayList<Punto> puntos, Resources resLocal) {
        super(context, textViewResId, puntos);
        this.context = context;
        this.puntos = puntos;
        this.res = resLocal;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {

        return getCustomView(position, convertView, parent);
    }

    // Called for each row shown
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    // Create a View to display the item at the given position
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new punto_item row without attaching it to parent; the widget
        // attaches it.
        View viewPuntoItem = inflater.inflate(R.layout.punto_item, parent, false);

        // Get the current row values as move in current position for setting data on viewPuntoItem
        currRowVal = puntos.get(position);

        TextView txtNombre = viewPuntoItem.findViewById(R.id.txtNombrePunto);

        txtNombre.setText( currRowVal.getNombre() );

        return viewPuntoItem;

    }
}
