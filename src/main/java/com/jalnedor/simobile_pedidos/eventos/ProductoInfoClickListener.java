/*
 * Shows a dialog with the details of the product in one order when a view is clicked. Each click
 * reads the product from the stored Pedido and inflates a fresh product layout on a black
 * background with white text. It fills in the code, description and presentation, and reveals the
 * exchangeable and bonus labels only when the product allows them. The result is shown in an
 * AlertDialog titled "Datos del producto" with a single close button.
 */
package com.jalnedor.simobile_pedidos.eventos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.model.Producto;
import com.jalnedor.simobile_pedidos.util.Util;

public class ProductoInfoClickListener implements View.OnClickListener {

    /**
     * Order whose product the dialog describes; it is read on every click, so the dialog shows
     * whatever product the order holds at that moment.
     */
    private Pedido ped;

    public ProductoInfoClickListener(Pedido ped) {
        this.ped = ped;
    }

    @Override
    public void onClick(View v) {
        final Producto prod = ped.getProducto();
        // A new view is inflated for each click with no parent, because it is handed to the dialog
        // builder rather than attached to an existing layout.
        View infoProdView = LayoutInflater.from(v.getContext()).inflate(R.layout.producto, null);
        infoProdView.setBackgroundColor(Color.BLACK);
        // Crear cuadro de dialogo
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

        final TextView codigoProdTextView = (TextView) infoProdView.findViewById(R.id.textProductoCodigo);
        codigoProdTextView.setTextColor(Color.WHITE);
        codigoProdTextView.setText(prod.getCodigo());

        final TextView descProdTextView = (TextView) infoProdView.findViewById(R.id.textProductoDesc);
        descProdTextView.setTextColor(Color.WHITE);

        // The full description is preferred; when it is null or empty the short description is
        // shown instead, and either one is passed through Util.primeraLetra.
        if (!TextUtils.isEmpty(prod.getDesc())) {
            descProdTextView.setText(Util.primeraLetra(prod.getDesc()));
        } else {
            descProdTextView.setText(Util.primeraLetra(prod.getDescCorta()));
        }

        TextView presenProdTextView = (TextView) infoProdView.findViewById(R.id.textProductoPresenta);
        presenProdTextView.setTextColor(Color.WHITE);
        presenProdTextView.setText(prod.getPresentacion());

        final TextView esCambiableTextView = (TextView) infoProdView.findViewById(R.id.labelProductoEsCambiable);
        final TextView esBonificableTextView = (TextView) infoProdView.findViewById(R.id.labelProductoEsBonificable);
        esCambiableTextView.setTextColor(Color.WHITE);
        esBonificableTextView.setTextColor(Color.WHITE);

        // The two labels are only ever made visible here; when a flag is false the label keeps the
        // visibility set in the layout.
        if (prod.esCambiable()) {
            esCambiableTextView.setVisibility(View.VISIBLE);
        }

        if (prod.esBonificable()) {
            esBonificableTextView.setVisibility(View.VISIBLE);
        }

        TextView labelcodigo = (TextView) infoProdView.findViewById(R.id.labelProductoCodigo);
        labelcodigo.setTextColor(Color.WHITE);

        TextView labelpresentacion = (TextView) infoProdView.findViewById(R.id.labelProductoPresenta);
        labelpresentacion.setTextColor(Color.WHITE);

        builder.setView(infoProdView);
        // Cerrar cancels the dialog, and it is the only button added.
        builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog infoProductoDialog = builder.create();

        infoProductoDialog.setTitle("Datos del producto");

        //Muestro el dialog
        infoProductoDialog.show();
    }
}
