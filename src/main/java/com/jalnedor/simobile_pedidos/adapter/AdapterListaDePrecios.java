/*
 * Lists the price lists that match a filter, read from the local database when the adapter is
 * created. Each row shows the list name and its sale price with the currency symbol. getPosition
 * maps a price-list id back to its row index.
 */
package com.jalnedor.simobile_pedidos.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.handler.ListaDePreciosDB;
import com.jalnedor.simobile_pedidos.model.ListaDePrecios;

import java.util.List;

public class AdapterListaDePrecios extends BaseAdapter {
    private Context ctx;
    private List<ListaDePrecios> items;

    public AdapterListaDePrecios(Context context, String filtro) {
        this.ctx = context;
        ListaDePreciosDB listaDePreciosDB = new ListaDePreciosDB(ctx);
        // Passes the filter string and -1 straight to the database query and keeps the result for
        // the adapter's lifetime.
        this.items = listaDePreciosDB.list(filtro, -1);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The row id is the price-list id, not the position.
        return items.get(position).getIdListaPrecios();
    }

    /**
     * Returns the index of the first price list with this id, or -1 when none matches.
     */
    public int getPosition(int id_ListaPrecios){

        for (int i=0;i<items.size();i++) {
            ListaDePrecios prov = (ListaDePrecios) getItem(i);
            if (prov.getIdListaPrecios() == id_ListaPrecios) {
                return i;
            }
        }

        return -1;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_lista_precios, null);
        }

        ListaDePrecios listItem = items.get(position);

        TextView nombre = vi.findViewById(R.id.text_nombre_lista_precios);
        nombre.setText(String.valueOf(listItem.getNombreListaPrecios()));

        TextView precioVta = vi.findViewById(R.id.text_precio_venta);
        // A price of exactly 0.0 leaves the field blank. Any other value shows the currency
        // symbol, a space and two decimals, so 15.5 appears as the symbol followed by 15.50 in a
        // locale that uses a dot.
        if (listItem.getPrecioVenta() != 0.0)
            precioVta.setText(String.format("%s %.2f", ctx.getString(R.string.simbolo_monetario), listItem.getPrecioVenta()));
        else
            precioVta.setText("");

        return vi;
    }
}
