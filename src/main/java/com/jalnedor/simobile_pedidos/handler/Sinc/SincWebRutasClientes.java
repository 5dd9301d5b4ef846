/*
 * Downloads client routes through RutasClientesRest for the user and, on success, clears the local
 * data with RutasDB.deleteAll before inserting the received routes, reporting insert's result as
 * the count. A failed request throws before Guardar runs, so local routes are dropped only when a
 * valid answer arrives.
 */
package com.jalnedor.simobile_pedidos.handler.Sinc;

import android.content.Context;

import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.RutasClientesJSon;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.RutasClientesRest;

public class SincWebRutasClientes extends SincWebGetter {
    public SincWebRutasClientes() {
        super("RutasClientes");
    }

    @Override
    public void get(
            final Context context,
            String usuario
    ) throws Exception {
        get(
                context,
                usuario,
                new RutasClientesRest(),
                new SincWebGuardar<RutasClientesJSon>() {
                    @Override
                    public long Guardar(RutasClientesJSon[] Datos, Context context) {
                        // deleteAll empties every table (routes, orders and e-mails included)
                        // before inserting the download. An empty response leaves no routes.
                        RutasDB rdb = new RutasDB(context);
                        rdb.deleteAll();
                        return rdb.insert(Datos);
                    }
                }
        );
    }
}
