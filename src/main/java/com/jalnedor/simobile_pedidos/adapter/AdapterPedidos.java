/*
 * Shows the lines of an order being taken, one row per Pedido in the caller's list, with price,
 * quantity, line total and optional exchange and bonus blocks. Rows with anything ordered,
 * exchanged or given as bonus show their quantity and total in blue, and all other rows in black.
 * Because list rows are recycled, getView resets colour, visibility and the info-icon listener on
 * every call.
 */
package com.jalnedor.simobile_pedidos.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

public class AdapterPedidos extends BaseAdapter {

    protected Activity activity;
    protected ArrayList<Pedido> items;

    public AdapterPedidos(Activity activity, ArrayList<Pedido> items) {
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

    /**
     * Returns a row for position, reusing convertView when it is given and inflating itempedido
     * otherwise.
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
        // A new ProductoInfoClickListener bound to this Pedido replaces whatever listener a
        // recycled row carried.
        img.setOnClickListener(new ProductoInfoClickListener(ped));

        TextView precio = vi.findViewById(R.id.precio);
        precio.setText(String.format(java.util.Locale.getDefault(), "%.2f", ped.getPrecio()));

        TextView cantidad = vi.findViewById(R.id.cantidad);
        cantidad.setText(String.format(java.util.Locale.getDefault(), "%.2f", ped.getCantidad()));
        TextView totalPedido = vi.findViewById(R.id.totalParcial);
        // The line total is computed here as quantity times price rather than read from the
        // Pedido; for example, 3 at 4.5 shows 13.50.
        totalPedido.setText(String.format(java.util.Locale.getDefault(), "%.2f", ped.getCantidad() * ped.getPrecio()));

        TextView cant_cambio = vi.findViewById(R.id.cantidadCambio);
        TextView cant_bonif = vi.findViewById(R.id.cantidadBonificacion);
        TextView nota_cambio = vi.findViewById(R.id.notaCambio);
        TextView nota_bonif = vi.findViewById(R.id.notaBonificacion);
        View layCant_cambio = vi.findViewById(R.id.layoutCantidadNotaCambio);
        View layCant_bonif = vi.findViewById(R.id.layoutCantidadNotaBonificacion);
        // Both blocks are hidden by default so a recycled row does not keep blocks from a line it
        // showed before.
        layCant_cambio.setVisibility(View.GONE);
        layCant_bonif.setVisibility(View.GONE);
        // Si el pedido es cantidad, cambio o bonificacion cambio el color
        if ((ped.getCantidad() > 0) | (ped.getCantidadCambio() > 0) | (ped.getCantidadBonif() > 0)) {
            cantidad.setTextColor(Color.BLUE);
            totalPedido.setTextColor(Color.BLUE);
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
        } else {
            // This branch has to reset the colour; otherwise a recycled row that was blue would
            // stay blue for an empty line.
            cantidad.setTextColor(Color.BLACK);
            totalPedido.setTextColor(Color.BLACK);
        }

        TextView desc_corta = vi.findViewById(R.id.desc_corta);
        desc_corta.setText(Util.primeraLetra(ped.getDescCorta()));

        return vi;
    }
}
