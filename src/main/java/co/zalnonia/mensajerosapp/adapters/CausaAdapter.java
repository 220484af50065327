/*
 * Adapts a list of Causa objects for Android list and spinner widgets, showing each one's name in
 * a row built from the punto_item layout. getView and getDropDownView both delegate to
 * getCustomView, so the closed and open spinner states look the same, and each position doubles as
 * the item id.
 */
package co.zalnonia.mensajerosapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.model.Causa;

import java.util.ArrayList;

public class CausaAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Causa> causas;
    LayoutInflater inflater;

    /**
     * The inflater is fetched once here and reused for every row. The list is kept by reference,
     * so the owner's later changes show once notifyDataSetChanged is called.
     */
    public CausaAdapter(Activity context, ArrayList<Causa> causas) {
        this.context = context;
        this.causas = causas;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return causas.size();
    }

    @Override
    public Object getItem(int i) {
        return causas.get(i);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    // Called for each row shown
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    // Create a View to display the item at the given position
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on each call and not attached to parent (false), leaving the
        // widget to add it.
        View viewPuntoItem = inflater.inflate(R.layout.punto_item, parent, false);
        Causa currRowVal = causas.get(position);
        TextView txtNombre = viewPuntoItem.findViewById(R.id.txtNombrePunto);

        txtNombre.setText( currRowVal.getNombre() );

        return viewPuntoItem;

    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
