/*
 * Seeds the database with one client, one stop, three products in two families, price lists, a
 * delivery term, history and an account entry, and offers helpers that tap through the screens as
 * a user would. Tests call datos before each case and tocarParada to reach order entry from the
 * route sheet. The dialog, menu and button helpers each idle the main looper afterwards, so the
 * work an action queued has run before dialogo or an assertion reads the result. siguiente takes
 * started intents off the activity's queue one at a time.
 */
package com.jalnedor.simobile_pedidos.pedidos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.PedidosActivity;
import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.RutasActivity;
import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.handler.CtaCteClienteDB;
import com.jalnedor.simobile_pedidos.handler.HistoricoDB;
import com.jalnedor.simobile_pedidos.handler.ListaDePreciosDB;
import com.jalnedor.simobile_pedidos.handler.PlazoEntregaDB;
import com.jalnedor.simobile_pedidos.handler.ProductosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.model.Cliente;
import com.jalnedor.simobile_pedidos.model.CtaCteCliente;
import com.jalnedor.simobile_pedidos.model.Familia;
import com.jalnedor.simobile_pedidos.model.Historico;
import com.jalnedor.simobile_pedidos.model.ListaDePrecios;
import com.jalnedor.simobile_pedidos.model.PlazoEntrega;
import com.jalnedor.simobile_pedidos.model.Producto;
import com.jalnedor.simobile_pedidos.model.Ruta;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** The data a sync leaves (client, stop, catalog, prices, terms, history, account) and the user's taps. */
class Siembra {

    static Context ctx() {
        // Every database helper is built from this application context.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Client 10 on stop 1 (Monday). Listed by description: 0 GALLETITA DULCE (100, exchangeable,
     * $10), 1 GALLETITA SALADA (300, $5), 2 GASEOSA COLA (200, bonus, $20, lists Base 20 / Mayorista 18.7).
     */
    static void datos() {
        // External storage is reported mounted so code that writes files there finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new ClientesDB(ctx()).insert(new Cliente("10", "San Martin", "100", "Paga contado", "ALMACEN LUNA", "1", "Resp. Inscripto", "20-11111111-1", "luna@example.com"));
        // Stop 1 for client 10 on route day 1, the day tocarParada selects.
        new RutasDB(ctx()).insert(new Ruta(1, 10, 1));
        ProductosDB productos = new ProductosDB(ctx());
        productos.insert(new Familia("1", "GALLETITAS"));
        productos.insert(new Familia("2", "BEBIDAS"));
        productos.insert(new Producto("100", "1", "Galletita dulce surtida", "GALLETITA DULCE", 10.0, 8.0, false, "Caja x 12", true, false));
        productos.insert(new Producto("200", "2", "Gaseosa cola", "GASEOSA COLA", 20.0, 16.0, false, "Botella 2l", false, true));
        productos.insert(new Producto("300", "1", "Galletita salada", "GALLETITA SALADA", 5.0, 4.0, false, "Paquete", false, false));
        ListaDePreciosDB listas = new ListaDePreciosDB(ctx());
        // Only product 200 has lists: Base id 0 at $20 and Mayorista id 3 at $18.7.
        listas.insert(new ListaDePrecios("200", 0, "Base", 20.0, Calendar.getInstance()));
        listas.insert(new ListaDePrecios("200", 3, "Mayorista", 18.7, Calendar.getInstance()));
        // Term id 2, Semanal, is the one the closing and line dialogs show at position 0.
        new PlazoEntregaDB(ctx()).insert(new PlazoEntrega(2, "Semanal", 7));
        // History for client 10 and product 100, which the history dialog lists.
        new HistoricoDB(ctx()).insert(new Historico(0, 10, "100", 4, 3, 2, 1, null));
        new CtaCteClienteDB(ctx()).insert(new CtaCteCliente("10", "FC A 0001-00000123", Calendar.getInstance(), 1500.5, 1500.5));
    }

    /** Taps the stop on the route sheet and starts the order entry it asks for. */
    static PedidosActivity tocarParada() {
        // Each call builds a fresh route sheet, so tests can reopen the stop after a previous
        // screen has finished.
        RutasActivity rutas = Robolectric.setupActivity(RutasActivity.class);
        ((Spinner) rutas.findViewById(R.id.spinner)).setSelection(1);
        // Lets the list refresh for the selected day before its row 0 is clicked.
        ShadowLooper.idleMainLooper();
        shadowOf((ListView) rutas.findViewById(R.id.listaRutas)).performItemClick(0);
        // The order screen is built from the intent the route sheet started, carrying the stop it
        // needs.
        return Robolectric.buildActivity(PedidosActivity.class, shadowOf(rutas).getNextStartedActivity()).setup().get();
    }

    static AlertDialog dialogo() {
        ShadowLooper.idleMainLooper();
        // Returns the most recently shown dialog, so a test must open a dialog before calling this
        // or it gets an older one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Taps row {@code pos} of the product list and opens its quantity dialog. */
    static AlertDialog abrirProducto(PedidosActivity activity, int pos) {
        ListView lista = activity.findViewById(R.id.pedidosList);
        // Row views must exist before performItemClick can click position pos.
        shadowOf(lista).populateItems();
        shadowOf(lista).performItemClick(pos);
        return dialogo();
    }

    static void escribir(AlertDialog d, int id, String texto) {
        ((EditText) d.findViewById(id)).setText(texto);
    }

    static void aceptar(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the click so what the handler posts, such as a toast or the next dialog, is
        // in place.
        ShadowLooper.idleMainLooper();
    }

    /** Orders {@code cantidad} of row {@code pos} at the price shown. */
    static void pedir(PedidosActivity activity, int pos, String cantidad) {
        AlertDialog d = abrirProducto(activity, pos);
        escribir(d, R.id.inputCantidadProducto, cantidad);
        aceptar(d);
    }

    /** Picks the item {@code id} of the menu the activity inflates. */
    static void menu(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        // The menu is inflated into a RoboMenu so the item can be found and selected without a
        // visible action bar.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the button showing {@code texto} (layout buttons wired with android:onClick). */
    static void boton(Activity activity, String texto) {
        // Throws a NullPointerException when no view shows exactly texto.
        buscar(activity.getWindow().getDecorView(), texto).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View buscar(View v, String texto) {
        // Depth-first, returning the first TextView, Button included, whose text equals texto
        // exactly, case included.
        if (v instanceof TextView && texto.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hallado = buscar(((ViewGroup) v).getChildAt(i), texto);
                if (hallado != null) return hallado;
            }
        // Null here lets the search continue with the next sibling.
        return null;
    }

    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    static Intent siguiente(Activity activity) {
        // Returns null when nothing more was started, and each call removes the intent it returns.
        return shadowOf(activity).getNextStartedActivity();
    }
}
