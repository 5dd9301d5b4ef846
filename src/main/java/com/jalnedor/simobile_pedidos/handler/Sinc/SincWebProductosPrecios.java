/*
 * Downloads product prices through ProductosPreciosRest and, only after a 200 response, replaces
 * the local price list. ListaDePreciosDB.deleteAll runs first and insert then stores the array,
 * its return value reported as the saved count. A failed request throws before the delete, so the
 * old prices remain.
 */
package com.jalnedor.simobile_pedidos.handler.Sinc;

import android.content.Context;

import com.jalnedor.simobile_pedidos.handler.ListaDePreciosDB;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.ProductosPreciosJSon;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.ProductosPreciosRest;

public class SincWebProductosPrecios extends SincWebGetter {
    public SincWebProductosPrecios() {
        super("ProductosPrecios");
    }

    @Override
    public void get(
            final Context context,
            String usuario
    ) throws Exception {
        get(
                context,
                usuario,
                new ProductosPreciosRest(),
                new SincWebGuardar<ProductosPreciosJSon>() {
                    @Override
                    public long Guardar(ProductosPreciosJSon[] Datos, Context context) {
                        ListaDePreciosDB pdb = new ListaDePreciosDB(context);
                        // An empty array still clears the store, leaving no prices.
                        pdb.deleteAll();
                        return pdb.insert(Datos);
                    }
                }
        );
    }
}
