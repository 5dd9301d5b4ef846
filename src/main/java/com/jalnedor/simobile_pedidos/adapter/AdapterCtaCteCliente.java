/*
 * Loads one customer's current-account entries from the local database when constructed and shows
 * each entry as a row with voucher, date, amount and balance. The list is read once, in the
 * constructor, so later database changes appear only after a new adapter is built.
 */
package com.jalnedor.simobile_pedidos.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.handler.CtaCteClienteDB;
import com.jalnedor.simobile_pedidos.model.CtaCteCliente;
import com.jalnedor.simobile_pedidos.util.Util;

import java.util.List;

public class AdapterCtaCteCliente extends BaseAdapter{

    private Activity activity;
    private List<CtaCteCliente> items;

    public AdapterCtaCteCliente(Activity activity, int ruta, int cliente) {
        this.activity = activity;
        CtaCteClienteDB ctaCteClienteDB = new CtaCteClienteDB(activity);
        this.items = ctaCteClienteDB.list(cliente);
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
     * Searches the rows in order for the entry whose id equals id_CtaCte and returns the first
     * match's position. It returns -1 when nothing matches, for example on an empty list.
     */
    public int getPosition(int id_CtaCte){

        for (int i=0;i<items.size();i++) {
            CtaCteCliente prov = (CtaCteCliente) getItem(i);
            if (prov.getId() == id_CtaCte) {
                return i;
            }
        }

        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.list_cta_cte_cliente, null);
        }

        CtaCteCliente listItem = items.get(position);

        TextView cte_nombre = vi.findViewById(R.id.textComprobanteListCtacte);
        cte_nombre.setText(listItem.getComprobante());

        TextView Fecha = vi.findViewById(R.id.textFechaListCtacte);
        // Formats the entry's Calendar as day/month/four-digit-year through the shared Util
        // helper.
        Fecha.setText(Util.CalendarToString(listItem.getFecha(), "dd/MM/yyyy"));

        TextView Importe = vi.findViewById(R.id.textImporteListCtacte);
        // Amount and balance go through String.valueOf, so no fixed number of decimals is applied.
        Importe.setText(String.valueOf(listItem.getImporte()));

        TextView Saldo = vi.findViewById(R.id.textSaldoListCtacte);
        Saldo.setText(String.valueOf(listItem.getSaldo()));

        return vi;
    }
}
