/*
 * Shows sales totals per product family from a list supplied by the caller, one row per Ventas
 * item with the family description, quantity and total.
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
import com.jalnedor.simobile_pedidos.model.Ventas;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterVentasFamilia extends BaseAdapter {
    protected Activity activity;
    protected List<Ventas> items;

    public AdapterVentasFamilia(Activity activity, List<Ventas> items) {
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
        View vh = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vh = inflater.inflate(R.layout.ventasfamiliaitem, null);
        }

        Ventas ven = items.get(position);

        TextView fam = vh.findViewById(R.id.ventasFamiliaDesc_corta);
        // Descriptions longer than 10 characters are cut to their first 9, so a 12-character name
        // shows 9 characters while one of exactly 10 is shown whole.
        fam.setText("Rubro: " + (ven.getDescFamilia().length() > 10 ? ven.getDescFamilia().substring(0, 9) : ven.getDescFamilia()));

        TextView cantidad = vh.findViewById(R.id.ventasFamiliaCantidad);
        cantidad.setText(String.valueOf(ven.getCantidad()));

        TextView total = vh.findViewById(R.id.ventasFamiliaPrecio);
        // The pattern #.## drops trailing zeros and keeps at most two decimals, so 12.5 shows as
        // 12.5 and 12.0 as 12. DecimalFormat rounds half-even by default and uses the default
        // locale's separator.
        DecimalFormat df = new DecimalFormat("#.##");
        total.setText(df.format(ven.getTotal()));

        return vh;
    }
}
