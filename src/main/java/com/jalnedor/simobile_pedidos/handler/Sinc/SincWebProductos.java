/*
 * Downloads products through ProductosRest for the user and, on a 200 response, replaces the local
 * products: deleteAll empties the store, and insert adds the received array and returns the count
 * that gets logged. On failure nothing is deleted.
 */
package com.jalnedor.simobile_pedidos.handler.Sinc;

import android.content.Context;

import com.jalnedor.simobile_pedidos.handler.ProductosDB;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.ProductosJSon;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.ProductosRest;

public class SincWebProductos extends SincWebGetter {
    public SincWebProductos() {
        super("Productos");
    }

    @Override
    public void get(
            final Context context,
            String usuario
    ) throws Exception {
        get(
                context,
                usuario,
                new ProductosRest(),
                new SincWebGuardar<ProductosJSon>() {
                    @Override
                    public long Guardar(ProductosJSon[] Datos, Context context) {
                        ProductosDB pdb = new ProductosDB(context);
                        // An empty array still runs deleteAll, leaving no products.
                        pdb.deleteAll();
                        return pdb.insert(Datos);
                    }
                }
        );
    }
}
