/*
 * Binds each order line in an ArrayList of Pedido to a row inflated from itempedido, for the
 * order-closing list. The constructor stores the caller's list reference, so getCount and getView
 * always read its current contents, and after changing it the caller must tell the list view to
 * refresh. getView reuses a recycled row when the list view offers one and sets every field again,
 * including whether the exchange and bonus blocks are visible, so no value carries over from a
 * previous row.
 */
package com.jalnedor.simobile_pedidos.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.eventos.ProductoInfoClickListener;
import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.util.Util;

import java.util.ArrayList;

public class AdapterCierrePedidos extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<Pedido> items;

    public AdapterCierrePedidos(Activity activity, ArrayList<Pedido> items) {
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
        // Uses the order line's own id as the row id, so ids come from the data rather than from
        // the position.
        return items.get(position).getId();
    }

    /**
     * Returns a row for position. convertView is a row returned earlier that may be reused, which
     * is why every widget below is set on each call.
     */
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.itempedido, null);
        }

        Pedido ped = items.get(position);

        // Cargo la imagen
        ImageView img = vi.findViewById(R.id.infoProducto);
        // A new listener bound to this row's Pedido replaces the one a recycled row had, so
        // tapping the icon acts on the line now shown.
        img.setOnClickListener(new ProductoInfoClickListener(ped));

        TextView precio = vi.findViewById(R.id.precio);
        // The price is printed without formatting, unlike the amounts below. A price of 12.5 shows
        // as 12.5, while a quantity of 2 shows as 2.00 and the total as 25.00, using the default
        // locale's decimal separator.
        precio.setText(String.valueOf(ped.getPrecio()));

        TextView cantidad = vi.findViewById(R.id.cantidad);
        cantidad.setText(String.format(java.util.Locale.getDefault(), "%.2f", ped.getCantidad()));

        TextView totalPedido = vi.findViewById(R.id.totalParcial);
        totalPedido.setText(String.format(java.util.Locale.getDefault(), "%.2f", ped.getCantidad() * ped.getPrecio()));

        TextView cant_cambio = vi.findViewById(R.id.cantidadCambio);
        TextView cant_bonif = vi.findViewById(R.id.cantidadBonificacion);
        TextView nota_cambio = vi.findViewById(R.id.notaCambio);
        TextView nota_bonif = vi.findViewById(R.id.notaBonificacion);
        View layCant_cambio = vi.findViewById(R.id.layoutCantidadNotaCambio);
        View layCant_bonif = vi.findViewById(R.id.layoutCantidadNotaBonificacion);

        // Both blocks are hidden first because a recycled row may still show them from another
        // line. Each reappears only when its quantity is above zero, so a zero or negative
        // quantity leaves any old text hidden.
        layCant_cambio.setVisibility(View.GONE);
        layCant_bonif.setVisibility(View.GONE);
        // pongo las celdas a visible de acuerdo al contenido
        if (ped.getCantidadCambio() > 0) {
            layCant_cambio.setVisibility(View.VISIBLE);
            cant_cambio.setText(String.format(java.util.Locale.getDefault(), "%.2f", ped.getCantidadCambio()));
            nota_cambio.setText(ped.getNotaCambio());
        }
        if (ped.getCantidadBonif() > 0) {
            layCant_bonif.setVisibility(View.VISIBLE);
            cant_bonif.setText(String.format(java.util.Locale.getDefault(), "%.2f", ped.getCantidadBonif()));
            nota_bonif.setText(ped.getNotaBonif());
        }

        TextView desc_corta = vi.findViewById(R.id.desc_corta);
        desc_corta.setText(Util.primeraLetra(ped.getDescCorta()));

        return vi;
    }
}
