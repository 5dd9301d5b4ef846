/*
 * Downloads product groups through RubrosRest and, after a 200 response, replaces them locally.
 * RubrosDB.deleteFamilias runs before insert, whose return value is logged as the count of records
 * received. On a failed request nothing is deleted.
 */
package com.jalnedor.simobile_pedidos.handler.Sinc;

import android.content.Context;

import com.jalnedor.simobile_pedidos.handler.RubrosDB;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.RubrosJSon;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.RubrosRest;

public class SincWebRubros extends SincWebGetter {
    public SincWebRubros() {
        super("Rubros");
    }

    @Override
    public void get(
            final Context context,
            String usuario
    ) throws Exception {
        get(
                context,
                usuario,
                new RubrosRest(),
                new SincWebGuardar<RubrosJSon>() {
                    @Override
                    public long Guardar(RubrosJSon[] Datos, Context context) {
                        RubrosDB rdb = new RubrosDB(context);
                        rdb.deleteFamilias();
                        return rdb.insert(Datos);
                    }
                }
        );
    }
}
