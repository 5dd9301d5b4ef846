/*
 * Shows a product's sales history from a list supplied by the caller, one row per Historico entry
 * with four quantities and a short description. Tapping a row's info icon looks the product up by
 * code in the local products database and opens a dialog with its code, description and
 * presentation. The lookup runs on each tap, not when the row is built, so the dialog reflects the
 * products table at that moment.
 */
package com.jalnedor.simobile_pedidos.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.handler.ProductosDB;
import com.jalnedor.simobile_pedidos.model.Historico;
import com.jalnedor.simobile_pedidos.model.Producto;

import java.util.List;

public class AdapterHistorico extends BaseAdapter {

    protected Activity activity;
    protected List<Historico> items;

    public AdapterHistorico(Activity activity, List<Historico> items) {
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
        // Each row id comes from the entry's own id.
        return items.get(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.historicoitem, null);
        }

        Historico his = items.get(position);

        // Cargo la foto
        ImageView infoProducto = vi.findViewById(R.id.infoHistoricoProducto);
        // The listener is attached on every getView call and captures this call's Historico, so a
        // recycled row opens the dialog for the line it now shows.
        infoProducto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflates the dialog layout from the tapped view's context with no parent and
                // gives it a black background; each field below gets white text.
                LayoutInflater adbInflater = LayoutInflater.from(v.getContext());
                final View infoProd = adbInflater.inflate(R.layout.producto, null);
                infoProd.setBackgroundColor(Color.BLACK);

                AlertDialog.Builder adb = new AlertDialog.Builder(v.getContext());
                ProductosDB productosDB = new ProductosDB(v.getContext());
                // The numeric product code is passed to the lookup as a string.
                String id_producto = String.valueOf(his.getCodigoProducto());
                Producto pro = productosDB.get(id_producto);

                TextView infoProdCodigo = infoProd.findViewById(R.id.textProductoCodigo);
                infoProdCodigo.setTextColor(Color.WHITE);
                infoProdCodigo.setText("Codigo: " + pro.getCodigo());

                TextView infoProdDesc = infoProd.findViewById(R.id.textProductoDesc);
                infoProdDesc.setTextColor(Color.WHITE);
                infoProdDesc.setText(pro.getDesc());

                TextView infoProdPresenta = infoProd.findViewById(R.id.textProductoPresenta);
                infoProdPresenta.setTextColor(Color.WHITE);
                infoProdPresenta.setText(pro.getPresentacion());

                adb.setView(infoProd);
                // The dialog is a local variable, so nothing is reused between taps and each tap
                // creates and shows a new one.
                final AlertDialog ad = adb.create();
                ad.setTitle("Datos del producto");
                ad.show();
            }
        });

        TextView histCantidad1 = vi.findViewById(R.id.historicoCantidad1);
        // The four quantities are shown unformatted through String.valueOf.
        histCantidad1.setText(String.valueOf(his.getCantidad1()));

        TextView histCantidad2 = vi.findViewById(R.id.historicoCantidad2);
        histCantidad2.setText(String.valueOf(his.getCantidad2()));

        TextView histCantidad3 = vi.findViewById(R.id.historicoCantidad3);
        histCantidad3.setText(String.valueOf(his.getCantidad3()));

        TextView histCantidad4 = vi.findViewById(R.id.historicoCantidad4);
        histCantidad4.setText(String.valueOf(his.getCantidad4()));

        TextView desc_corta = vi.findViewById(R.id.historicoDesc_corta);
        // If the description is null, String.valueOf prints the text null instead of failing.
        desc_corta.setText(String.valueOf(his.getDescCorta()));

        return vi;
    }
}
