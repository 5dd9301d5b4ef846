/*
 * Provides the delivery-term choices read from the local database, each shown with its name and
 * day count. A second constructor can append an extra "(según pedido)" entry, with id 0 and 0
 * days, after the database rows.
 */
package com.jalnedor.simobile_pedidos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.handler.PlazoEntregaDB;
import com.jalnedor.simobile_pedidos.model.PlazoEntrega;

import java.util.List;

public class AdapterPlazoEntrega extends BaseAdapter {
    private Context ctx;
    private List<PlazoEntrega> items;

    public AdapterPlazoEntrega(Context context) {
        this.ctx = context;
        PlazoEntregaDB plazoEntregaDB = new PlazoEntregaDB(ctx);
        this.items = plazoEntregaDB.list();
    }

    public AdapterPlazoEntrega(Context context, boolean agregarSegunPedido) {
        // Builds the database list first and then adds the extra entry at its end, so the list
        // returned by list() must accept additions.
        this(context);
        if (agregarSegunPedido)
            items.add(new PlazoEntrega(0, "(según pedido)", 0));
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return items.get(position).getId();
    }

    /**
     * Returns the first position whose term id equals id, or -1. With the extra entry added, id 0
     * finds it unless an earlier database row also has id 0.
     */
    public int getPosition(int id) {
        for (int i = 0; i < items.size(); i++) {
            PlazoEntrega prov = (PlazoEntrega) getItem(i);
            if (prov.getId() == id)
                return i;
        }

        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_plazo_entrega, null);
        }

        PlazoEntrega listItem = items.get(position);

        TextView nombre = vi.findViewById(R.id.text_nombre_plazo_entrega);
        nombre.setText(String.valueOf(listItem.getNombre()));

        TextView dias = vi.findViewById(R.id.text_dias_plazo_entrega);

        // A day count of 0 leaves the field empty, which is how the extra entry appears without
        // days; 7 shows as "7 días".
        if (listItem.getDias() != 0)
            dias.setText(String.valueOf(listItem.getDias()) + " días");
        else
            dias.setText("");

        return vi;
    }
}
