/*
 * Checks the rules behind the route screen on the Ruteo jornada. These cover which stops the day,
 * state and text filters keep, while the counters follow only the day. They also cover how each
 * row picks its icon and shows a name or an address, and which taps are refused for a stop that
 * carries an identifier. Further tests check the averages and summaries with no data, and which
 * menu items the settings hide. The helpers read rows and counters back as strings and change a
 * spinner, idling so the change lands before the next read.
 */
package com.jalnedor.simobile_pedidos;

import static com.jalnedor.simobile_pedidos.Ruteo.abrir;
import static com.jalnedor.simobile_pedidos.Ruteo.cargarJornada;
import static com.jalnedor.simobile_pedidos.Ruteo.ctx;
import static com.jalnedor.simobile_pedidos.Ruteo.lista;
import static com.jalnedor.simobile_pedidos.Ruteo.menu;
import static com.jalnedor.simobile_pedidos.Ruteo.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.model.Ruta;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** Reglas en que descansa la hoja de ruta. */
@RunWith(RobolectricTestRunner.class)
public class RutasReglasTest {

    /** Las paradas que muestra la lista, por su texto. */
    static String filas(RutasActivity activity) {
        // Builds each row with a null convertView and joins the domicilio texts with commas; an
        // empty list gives an empty string.
        ListAdapter adapter = lista(activity).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View fila = adapter.getView(i, null, lista(activity));
            sb.append(i > 0 ? "," : "").append(((TextView) fila.findViewById(R.id.domicilio)).getText());
        }
        return sb.toString();
    }

    static String contadores(RutasActivity activity) {
        // Joins the missing and pending counters with a space, for example "Faltan: 1 Pend: 1" on
        // day 1.
        return texto(activity, R.id.textFaltante) + " " + texto(activity, R.id.textPendiente);
    }

    static void elegir(RutasActivity activity, int spinner, int posicion) {
        ((Spinner) activity.findViewById(spinner)).setSelection(posicion);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void filtrosDeDiaEstadoYTextoConSusContadores() {
        cargarJornada();
        int hoy = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // With no selection made, the day spinner starts on today. Calendar gives Sunday as 1 and
        // Monday as 2, so Monday maps to position 1 and Sunday to 7.
        assertEquals(hoy == Calendar.SUNDAY ? 7 : hoy - 1, ((Spinner) Robolectric.setupActivity(RutasActivity.class)
                .findViewById(R.id.spinner)).getSelectedItemPosition());
        RutasActivity activity = abrir(1);
        assertEquals("Almacen luna,Kiosco sol,Despensa mar", filas(activity));
        // Day 1 shows Luna, Sol and Mar, with Luna left to visit and Mar pending.
        assertEquals("Faltan: 1 Pend: 1", contadores(activity));

        elegir(activity, R.id.filtrotodoslosclientes, 1);
        assertEquals("Kiosco sol", filas(activity));
        // The state filter narrows the list to the visited Sol but leaves the counters at their
        // whole-day values.
        assertEquals("Faltan: 1 Pend: 1", contadores(activity));
        elegir(activity, R.id.filtrotodoslosclientes, 2);
        // Position 2 keeps the stops not yet visited, pending Mar included.
        assertEquals("Almacen luna,Despensa mar", filas(activity));

        elegir(activity, R.id.filtrotodoslosclientes, 0);
        ((EditText) activity.findViewById(R.id.search_rutas)).setText("sol");
        // The lower-case search text still finds the upper-case stored name; only Sol contains it.
        assertEquals("Kiosco sol", filas(activity));
        // The clear button empties the search box and brings back all three day-1 stops.
        activity.findViewById(R.id.search_rutas_clear).performClick();
        assertEquals("", texto(activity, R.id.search_rutas));
        assertEquals(3, lista(activity).getCount());

        elegir(activity, R.id.spinner, 2);
        assertEquals("Bar roca", filas(activity));
        // Day 2 holds only Roca, whose closed state counts neither as missing nor as pending.
        assertEquals("Faltan: 0 Pend: 0", contadores(activity));
        elegir(activity, R.id.spinner, 0);
        // Position 0 shows all four stops of every day, with counters still 1 and 1 since Roca
        // adds to neither.
        assertEquals(4, lista(activity).getCount());
        assertEquals("Faltan: 1 Pend: 1", contadores(activity));
    }

    @Test
    public void filaConIconoDeEstadoOrdenYNombreODireccionSegunLaConfiguracion() {
        cargarJornada();
        RutasActivity activity = abrir(0);
        assertEquals("25", texto(activity, R.id.textVendedor));
        int[] iconos = {R.drawable.info, R.drawable.visitado, R.drawable.pendiente, R.drawable.info_amarillo};
        for (int i = 0; i < 4; i++) {
            View fila = lista(activity).getAdapter().getView(i, null, lista(activity));
            Ruta ruta = (Ruta) lista(activity).getAdapter().getItem(i);
            // Icons go by visit state, indexed by route id: 1 Luna to visit, 2 Sol visited, 3 Mar
            // pending, 4 Roca closed.
            assertEquals(iconos[ruta.getId() - 1],
                    shadowOf(((ImageView) fila.findViewById(R.id.foto)).getDrawable()).getCreatedFromResId());
            assertEquals(String.valueOf(ruta.getOrden()), ((TextView) fila.findViewById(R.id.orden)).getText());
        }
        // Tapping a row's photo opens the client data dialog with the upper-case name and the
        // street plus number.
        lista(activity).getAdapter().getView(0, null, lista(activity)).findViewById(R.id.foto).performClick();
        AlertDialog datos = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Datos del cliente", shadowOf(datos).getTitle());
        assertEquals("ALMACEN LUNA", RutasMenuTest.texto(datos, R.id.textNombreCliente));
        assertEquals("San Martin 100", RutasMenuTest.texto(datos, R.id.textDirCliente));
        datos.dismiss();

        // After switching the setting to address, the spinner is moved again so the list is
        // rebuilt under it.
        SettingsHelper.Setters.setBuscarClientesPor(ctx(), SettingsHelper.BusquedaClientes.BUSCAR_CLIENTE_DIRECCION);
        elegir(activity, R.id.spinner, 1);
        assertEquals("San martin 100,Belgrano 200,Mitre 300", filas(activity));
        ((EditText) activity.findViewById(R.id.search_rutas)).setText("mitre");
        assertEquals("Mitre 300", filas(activity));
        ((EditText) activity.findViewById(R.id.search_rutas)).setText("sol");
        // The search now matches addresses, and "sol" appears only in a name, so no row remains.
        assertEquals("", filas(activity));
    }

    @Test
    public void paradaMarcadaParaLaWebNoSeAbreYAVisitarNoSeElimina() {
        cargarJornada();
        // Setting an identifier on stop 2 is what marks Sol here; the tap below must then be
        // refused.
        new RutasDB(ctx()).updateIdentificadorUnico(2, "a1b2");
        RutasActivity activity = abrir(1);
        lista(activity).performItemClick(null, 1, 2);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Editar Pedido", shadowOf(dialogo).getTitle());
        // Instead of starting PedidosActivity, the tap only shows the Editar Pedido dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialogo.dismiss();

        lista(activity).getOnItemLongClickListener().onItemLongClick(lista(activity), null, 0, 1);
        // Luna is still to visit, so the long press must show no new dialog; the latest one is
        // still the dismissed Editar Pedido.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void promedioSinVisitasYResumenesSinDatos() {
        RutasActivity activity = abrir(0);
        AlertDialog promedios = menu(activity, R.id.menuPromedios);
        assertEquals("Clientes visitados: 0", RutasMenuTest.texto(promedios, R.id.textClientesVisitados));
        assertEquals("Total vendido: 0.00", RutasMenuTest.texto(promedios, R.id.textClientesTotal));
        String promedio = RutasMenuTest.texto(promedios, R.id.textClientesPromedio);
        // The average is parsed as a number, so the check holds for any rendering of zero that
        // parses to 0.
        assertEquals(0, Double.parseDouble(promedio.substring(promedio.indexOf(':') + 1)), 0);
        promedios.dismiss();

        AlertDialog rubros = menu(activity, R.id.menuResumenFamilia);
        // With no order lines, both summaries show a plain message instead of a list.
        assertEquals("Sin datos para mostrar", shadowOf(rubros).getMessage());
        rubros.dismiss();
        AlertDialog productos = menu(activity, R.id.menuResumenProducto);
        assertEquals("Ventas por Producto", shadowOf(productos).getTitle());
        assertEquals("Sin datos para mostrar", shadowOf(productos).getMessage());
    }

    static Menu menuDe(RutasActivity activity) {
        // Fills a Robolectric menu through onCreateOptionsMenu, so item visibility reflects the
        // settings at that moment.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void elMenuOcultaEmailYResumenesSegunLaConfiguracion() {
        Menu menu = menuDe(abrir(0));
        assertTrue(menu.findItem(R.id.menuExportarEmail).isVisible());
        assertTrue(menu.findItem(R.id.menuPromedios).isVisible());

        SettingsHelper.Setters.setOcultarExportarEmail(ctx(), true);
        // A fresh activity is opened after each setting change, because visibility is decided when
        // the menu is created.
        menu = menuDe(abrir(0));
        assertFalse(menu.findItem(R.id.menuExportarEmail).isVisible());
        assertFalse(menu.findItem(R.id.menuReEnviarEmail).isVisible());
        // Hiding email export also hides re-send but leaves the summaries visible.
        assertTrue(menu.findItem(R.id.menuResumenFamilia).isVisible());

        SettingsHelper.Setters.setOcultarResumenesYPromedio(ctx(), true);
        menu = menuDe(abrir(0));
        for (int item : new int[]{R.id.menuPromedios, R.id.menuResumenFamilia, R.id.menuResumenProducto}) {
            assertFalse(menu.findItem(item).isVisible());
        }
        assertTrue(menu.findItem(R.id.config).isVisible());
    }
}
