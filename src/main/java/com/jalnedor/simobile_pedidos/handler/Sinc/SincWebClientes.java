/*
 * Downloads clients through ClientesRest for the given user, using the shared SincWebGetter flow,
 * and replaces the stored clients: deleteAll runs first, then insert stores the array and its
 * result is reported as the saved count. A failed request throws before the delete, so the old
 * clients stay.
 */
package com.jalnedor.simobile_pedidos.handler.Sinc;

import android.content.Context;

import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.ClientesJSon;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.ClientesRest;

public class SincWebClientes extends SincWebGetter {
    public SincWebClientes() {
        super("Clientes");
    }

    @Override
    public void get(
            final Context context,
            String usuario
    ) throws Exception {
      get(
              context,
              usuario,
              new ClientesRest(),
              new SincWebGuardar<ClientesJSon>() {
                  @Override
                  public long Guardar(ClientesJSon[] Datos, Context context) {
                      ClientesDB cdb = new ClientesDB(context);
                      cdb.deleteAll();
                      return cdb.insert(Datos);
                  }
              }
      );
    }
}
