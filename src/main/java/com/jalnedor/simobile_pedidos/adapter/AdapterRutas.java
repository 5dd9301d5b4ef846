/*
 * Shows the stops of a route, one row per Ruta with its photo, visit order and either the customer
 * name or the address. Which text appears is decided from the app settings on each getView call,
 * so a settings change shows up as rows are redrawn. Tapping the photo opens the customer
 * information through Util.infoCliente.
 */
package com.jalnedor.simobile_pedidos.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.model.Ruta;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;
import com.jalnedor.simobile_pedidos.util.Util;

import java.util.ArrayList;

public class AdapterRutas extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<Ruta> items;

    public AdapterRutas(Activity activity, ArrayList<Ruta> items) {
        this.activity = activity;
        this.items = items;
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

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.itemlista, null);
        }

        // Declared final so the click listener below can capture this row's Ruta. Each call
        // replaces the listener, so a recycled row opens the customer it now shows.
        final Ruta ruta = items.get(position);

        final ImageView img = vi.findViewById(R.id.foto);
        img.setImageDrawable(ruta.getFoto());

        TextView num = vi.findViewById(R.id.orden);
        num.setText(String.valueOf(ruta.getOrden()));

        TextView domicilio = vi.findViewById(R.id.domicilio);
        // Shows the name only when the search setting is by customer name and the address for any
        // other setting; both go through Util.primeraLetra.
        if (SettingsHelper.buscarClientesPor(activity) == SettingsHelper.BusquedaClientes.BUSCAR_CLIENTE_NOMBRE)
            domicilio.setText(Util.primeraLetra(ruta.getNombreCliente()));
        else
            domicilio.setText(Util.primeraLetra(ruta.getDomicilio()));

        // cambio el event click cuando se presiona la foto del cliente.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Llamo al metodo para visualizar le info del cliente
                Util.infoCliente(ruta.getId_cliente(), activity);
            }
        });

        return vi;
    }
}
