/*
 * Shared fixtures for the route-screen tests. cargarJornada seeds clients, stops, visit states,
 * products and one order into the app's databases. The other helpers open the screen on a chosen
 * day, read its views and click its menu. Tests call cargarJornada before abrir so the activity
 * finds the data when it loads.
 */
package com.jalnedor.simobile_pedidos;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.handler.PedidosDB;
import com.jalnedor.simobile_pedidos.handler.ProductosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.model.Cliente;
import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.model.Producto;
import com.jalnedor.simobile_pedidos.model.Ruta;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Datos de una jornada (lunes: Luna a visitar, Sol visitado con pedido, Mar pendiente; martes: Roca
 * visitado por un cambio de estado) y atajos para manejar la hoja de ruta como un usuario.
 */
class Ruteo {

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static void cargarJornada() {
        ClientesDB clientes = new ClientesDB(ctx());
        clientes.insert(new Cliente("10", "San Martin", "100", "", "ALMACEN LUNA", "1", "RI", "20-1-1", ""));
        clientes.insert(new Cliente("11", "Belgrano", "200", "", "KIOSCO SOL", "1", "RI", "20-1-2", ""));
        clientes.insert(new Cliente("12", "Mitre", "300", "", "DESPENSA MAR", "1", "RI", "20-1-3", ""));
        clientes.insert(new Cliente("13", "Roca", "400", "", "BAR ROCA", "1", "RI", "20-1-4", ""));
        RutasDB rutas = new RutasDB(ctx());
        // The third Ruta argument is the day. Route ids come out as 1 to 4 in insertion order,
        // which estado and the icon test rely on.
        rutas.insert(new Ruta(1, 10, 1));
        rutas.insert(new Ruta(2, 11, 1));
        rutas.insert(new Ruta(3, 12, 1));
        rutas.insert(new Ruta(1, 13, 2));
        // Stores vendor code 25, which the screen header and the export file names show.
        rutas.insert_vendedor("25");
        // States are set by route id after insertion: 2 Sol visited, 3 Mar pending, 4 Roca closed,
        // while Luna keeps its initial state.
        estado(2, Ruta.VisitaNormal);
        estado(3, Ruta.Pendiente);
        estado(4, Ruta.CerradoEventual);
        ProductosDB productos = new ProductosDB(ctx());
        productos.insert(new Producto("1001", "10", "Agua mineral", "Agua 500", 100, 100, false, "12", true, true));
        productos.insert(new Producto("2001", "20", "Arroz largo fino", "Arroz 1 kg", 50, 50, false, "10", true, true));
        PedidosDB pedidos = new PedidosDB(ctx());
        // Sol's order has two lines, 3 of product 1001 at 100 and 2 of product 2001 at 50, for a
        // total of 400.
        pedidos.insert(new Pedido(0, 2, "1001", null, 3, 100, "", 11, "10", 1, 0, 0, "", 0, ""));
        pedidos.insert(new Pedido(0, 2, "2001", null, 2, 50, "", 11, "20", 1, 0, 0, "", 0, ""));
    }

    static void estado(int idRuta, int estado) {
        RutasDB rutas = new RutasDB(ctx());
        // Reads the stop, changes only its visit state and writes it back.
        Ruta ruta = rutas.get(String.valueOf(idRuta));
        ruta.setIdEstadoVisita(estado);
        rutas.update(ruta);
    }

    static RutasActivity abrir(int dia) {
        // Storage is mounted before setup, because the export tests expect a file in external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RutasActivity activity = Robolectric.setupActivity(RutasActivity.class);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(dia);
        // Idling lets the spinner's selection callback load that day before the caller reads the
        // list.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static ListView lista(RutasActivity activity) {
        return activity.findViewById(R.id.listaRutas);
    }

    static String texto(RutasActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks an options-menu item, idles, and returns the latest AlertDialog. That dialog may be
     * an older one, or null if none was shown, so callers that check Intents ignore it.
     */
    static AlertDialog menu(RutasActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
