/*
 * Reuses the family sales row built by AdapterVentasFamilia and replaces its short-description
 * text with the product's description, so product totals appear in the same layout.
 */
package com.jalnedor.simobile_pedidos.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.model.Ventas;

import java.util.List;

/**
 * Adapter for sales totals per product: the family row, with the product's description.
 */
public class AdapterVentasProductos extends AdapterVentasFamilia {

    public AdapterVentasProductos(Activity activity, List<Ventas> items) {
        super(activity, items);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vh = super.getView(position, convertView, parent);

        // The family layout's description view is reused for the product; the row's other texts
        // stay as the parent set them.
        TextView prod = vh.findViewById(R.id.ventasFamiliaDesc_corta);
        prod.setText(items.get(position).getDescProducto());

        return vh;
    }
}
