/*
 * Exercises order entry for one stop: listing and filtering the seeded products, entering lines
 * with their price limits, exchange and bonus notes, client info, history, account, and the ways a
 * visit can be closed. Every test reseeds the data and opens the screen through tocarParada, as a
 * tap on the route sheet would. Lines typed in the dialogs go to TempPedidosDB; saving a visit
 * moves them to PedidosDB and writes the stop's visit state and date, which the tests read back
 * through RutasDB. The Siembra helpers idle the main looper after each action so posted work has
 * run before the assertions.
 */
package com.jalnedor.simobile_pedidos.pedidos;

import static com.jalnedor.simobile_pedidos.pedidos.Siembra.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalnedor.simobile_pedidos.CierreVentaActivity;
import com.jalnedor.simobile_pedidos.CtaCteClienteActivity;
import com.jalnedor.simobile_pedidos.PedidosActivity;
import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.handler.CtaCteClienteDB;
import com.jalnedor.simobile_pedidos.handler.HistoricoDB;
import com.jalnedor.simobile_pedidos.handler.PedidosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.handler.TempPedidosDB;
import com.jalnedor.simobile_pedidos.model.Historico;
import com.jalnedor.simobile_pedidos.model.ListaDePrecios;
import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.model.PlazoEntrega;
import com.jalnedor.simobile_pedidos.model.Ruta;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PedidosActivityTest {

    @Before
    public void sembrar() {
        datos();
    }

    private static int visibles(PedidosActivity activity) {
        // Runs the work queued on the main looper first, so the count reflects the latest filter
        // or text change.
        ShadowLooper.idleMainLooper();
        return ((ListView) activity.findViewById(R.id.pedidosList)).getAdapter().getCount();
    }

    private static Ruta parada() {
        // Reread from the database on every call, so assertions see what the activity has saved so
        // far.
        return new RutasDB(ctx()).get("1");
    }

    @Test
    public void productosDeLaVisitaConFamiliasYTotal() {
        PedidosActivity activity = tocarParada();
        Spinner familias = activity.findViewById(R.id.familias);
        assertEquals("Todos", familias.getSelectedItem().toString());
        assertEquals("BEBIDAS", familias.getAdapter().getItem(2).toString());
        // All three seeded products are listed, and nothing is ordered yet, so the title totals
        // are zero.
        assertEquals(3, visibles(activity));
        assertEquals("0.00 Items $ 0.00", activity.getTitle().toString());
    }

    @Test
    public void filtrosDeProductos() {
        PedidosActivity activity = tocarParada();
        // Orders GALLETITA SALADA so the quantity filter has one ordered and one unordered row to
        // separate.
        pedir(activity, 1, "2");
        Spinner familias = activity.findViewById(R.id.familias);
        Spinner cantidades = activity.findViewById(R.id.filtrotodoslosproductos);
        Spinner cambioBonif = activity.findViewById(R.id.filtroProductosCambioBonif);
        familias.setSelection(1);
        // GALLETITAS holds products 100 and 300.
        assertEquals(2, visibles(activity));
        cantidades.setSelection(1);
        // The quantity filter at 1 and at 2 each leaves one of the two cookies, the ordered 300
        // and the unordered 100 on either side.
        assertEquals(1, visibles(activity));
        cantidades.setSelection(2);
        assertEquals(1, visibles(activity));
        familias.setSelection(0);
        assertEquals(2, visibles(activity));
        cantidades.setSelection(0);
        cambioBonif.setSelection(1);
        // Position 1 of the exchange/bonus filter leaves one row, and position 2 leaves only
        // product 200, the one seeded as bonus.
        assertEquals(1, visibles(activity));
        cambioBonif.setSelection(2);
        assertEquals("200", ((Pedido) ((ListView) activity.findViewById(R.id.pedidosList)).getAdapter().getItem(0)).getIdProducto());
        cambioBonif.setSelection(0);
        EditText buscar = activity.findViewById(R.id.search_box);
        buscar.setText("galletita");
        // The search matches case-insensitively here: lowercase "galletita" finds both cookies.
        assertEquals(2, visibles(activity));
        buscar.setText("20");
        // Among the seeded rows only product 200 carries "20".
        assertEquals(1, visibles(activity));
        activity.findViewById(R.id.search_box_clear).performClick();
        // The clear control empties the search, bringing back all three rows.
        assertEquals(3, visibles(activity));
    }

    @Test
    public void aceptarGuardaLaLineaYActualizaFilaYTitulo() {
        PedidosActivity activity = tocarParada();
        pedir(activity, 1, "3");
        // Only the line for product 300 is held, at the $5 list price shown in the dialog.
        List<Pedido> lineas = new TempPedidosDB(activity).cierrelist(1, 10);
        assertEquals(1, lineas.size());
        assertEquals("300", lineas.get(0).getIdProducto());
        assertEquals(3.0, lineas.get(0).getCantidad(), 0);
        assertEquals(5.0, lineas.get(0).getPrecio(), 0);
        // getChildAt works here because pedir has already populated the list's child views.
        View fila = ((ListView) activity.findViewById(R.id.pedidosList)).getChildAt(1);
        assertEquals("3.00", texto(fila, R.id.cantidad));
        assertEquals("15.00", texto(fila, R.id.totalParcial));
        pedir(activity, 0, "2");
        // The title is checked by its ending: 3 × $5 + 2 × $10 gives 5.0 items and $35.00.
        assertTrue(activity.getTitle().toString(), activity.getTitle().toString().endsWith("5.0 Items $ 35.00"));

        // Per-line delivery terms: the line's term (the default, Normal) is offered and another can be chosen.
        SettingsHelper.Setters.setPlazoEntregaLinea(ctx(), true);
        // The per-line term setting is read when the dialog opens, so turning it on now changes
        // the dialog for row 2.
        AlertDialog d = abrirProducto(activity, 2);
        Spinner plazos = d.findViewById(R.id.spinnerPlazoEntregaProducto);
        assertEquals("Normal", ((PlazoEntrega) plazos.getSelectedItem()).getNombre());
        plazos.setSelection(0);
        escribir(d, R.id.inputCantidadProducto, "1");
        aceptar(d);
        // In this spinner position 0 is term id 2, Semanal, which is stored on the line.
        assertEquals(2, new TempPedidosDB(activity).get("1", "200").getIdPlazoEntrega());

        // Changing a line keeps its order date, which the closing copies.
        pedir(activity, 1, "4");
        for (Pedido linea : new TempPedidosDB(activity).cierrelist(1, 10))
            assertNotNull(linea.getIdProducto(), linea.getFecha_pedido());
    }

    @Test
    public void limitesDePrecio() {
        // A 10% discount and 15% surcharge limit on the $10 product give an accepted range of 9.00
        // to 11.50.
        SettingsHelper.Setters.setPorcenjateMaximoDecuento(ctx(), 10f);
        SettingsHelper.Setters.setPorcenjateMaximoRecargo(ctx(), 15f);
        PedidosActivity activity = tocarParada();
        AlertDialog d = abrirProducto(activity, 0);
        escribir(d, R.id.inputCantidadProducto, "1");
        escribir(d, R.id.inputPrecioProducto, "8.99");
        aceptar(d);
        assertEquals("El precio de lista del producto es 10.00. No puede aplicarle un descuento mayor al 10.00%.", ShadowToast.getTextOfLatestToast());
        // A refused price leaves the dialog open and saves nothing.
        assertTrue(d.isShowing());
        escribir(d, R.id.inputPrecioProducto, "11.51");
        aceptar(d);
        assertEquals("El precio de lista del producto es 10.00. No puede aplicarle un recargo mayor al 15.00%.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(0, new TempPedidosDB(activity).cierrelist(1, 10).size());
        escribir(d, R.id.inputPrecioProducto, "9.00");
        aceptar(d);
        // 9.00 sits exactly on the discount limit and is accepted, so the bound is inclusive.
        assertFalse(d.isShowing());
        assertEquals(9.0, new TempPedidosDB(activity).cierrelist(1, 10).get(0).getPrecio(), 0);

        // With price lists the limits are taken from the chosen list, whose price fills the field.
        SettingsHelper.Setters.setPorcenjateMaximoDecuento(ctx(), 0f);
        SettingsHelper.Setters.setPorcenjateMaximoRecargo(ctx(), 0f);
        // A new activity is built from the same intent so it starts with the new settings in
        // place.
        activity = Robolectric.buildActivity(PedidosActivity.class, activity.getIntent()).setup().get();
        d = abrirProducto(activity, 2);
        Spinner listas = d.findViewById(R.id.spinnerListaPreciosProducto);
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_lista_precios).getVisibility());
        assertEquals("Base", ((ListaDePrecios) listas.getSelectedItem()).getNombreListaPrecios());
        listas.setSelection(1);
        // The price is filled in by the spinner's selection handling, queued on the main looper.
        ShadowLooper.idleMainLooper();
        assertEquals("18.70", ((EditText) d.findViewById(R.id.inputPrecioProducto)).getText().toString());
        escribir(d, R.id.inputCantidadProducto, "1");
        aceptar(d);
        // Both limits are now zero, yet 18.70 passes because it equals the chosen list's price;
        // the toast text is kept as the failure message.
        assertFalse(ShadowToast.getTextOfLatestToast(), d.isShowing());
        Pedido linea = new TempPedidosDB(activity).get("1", "200");
        // The line records the chosen list, id 3, and its price.
        assertEquals(3, linea.getIdListaPrecios());
        assertEquals(18.7, linea.getPrecio(), 0.001);
    }

    @Test
    public void cambioYBonificacionPidenNota() {
        PedidosActivity activity = tocarParada();
        AlertDialog d = abrirProducto(activity, 0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.cambioTableRow).getVisibility());
        // Product 100 is exchangeable only, so the exchange row is shown and the bonus row is
        // hidden.
        assertEquals(View.GONE, d.findViewById(R.id.bonificacionTableRow).getVisibility());
        escribir(d, R.id.inputCantidadProductoCambio, "2");
        aceptar(d);
        // A quantity of exchange with no note is refused; the line is not saved and the dialog
        // stays open.
        assertEquals("Debe ingresar una Nota por Cambio si va a ingresar una Cantidad de Cambio.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        escribir(d, R.id.inputNotaProductoCambio, "vencidas");
        aceptar(d);
        // With the note the line is accepted even though no normal quantity was typed.
        assertFalse(d.isShowing());

        d = abrirProducto(activity, 2);
        // Product 200 is the bonus one, so the same note rule is checked on its bonus row.
        escribir(d, R.id.inputCantidadProductoBonificacion, "1");
        aceptar(d);
        assertEquals("Debe ingresar una Nota por Bonificación si va a ingresar una Cantidad de Bonificación.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        escribir(d, R.id.inputNotaProductoBonificacion, "promo");
        aceptar(d);
        TempPedidosDB temp = new TempPedidosDB(activity);
        assertEquals("vencidas", temp.get("1", "100").getNotaCambio());
        assertEquals(2.0, temp.get("1", "100").getCantidadCambio(), 0);
        assertEquals("promo", temp.get("1", "200").getNotaBonif());
    }

    @Test
    public void iconoInfoMuestraElProducto() {
        PedidosActivity activity = tocarParada();
        ListView lista = activity.findViewById(R.id.pedidosList);
        // populateItems creates the row views so the info icon of row 0 can be clicked.
        shadowOf(lista).populateItems();
        lista.getChildAt(0).findViewById(R.id.infoProducto).performClick();
        AlertDialog d = dialogo();
        assertEquals("100", texto(d.getWindow().getDecorView(), R.id.textProductoCodigo));
        assertEquals("Galletita dulce surtida", texto(d.getWindow().getDecorView(), R.id.textProductoDesc));
        assertEquals("Caja x 12", texto(d.getWindow().getDecorView(), R.id.textProductoPresenta));
        // The exchangeable label shows because product 100 is seeded as exchangeable.
        assertEquals(View.VISIBLE, d.findViewById(R.id.labelProductoEsCambiable).getVisibility());
    }

    @Test
    public void datosDelClienteDesdeMenuYBoton() {
        PedidosActivity activity = tocarParada();
        menu(activity, R.id.menuInfoCliente);
        AlertDialog d = dialogo();
        assertEquals("ALMACEN LUNA", texto(d.getWindow().getDecorView(), R.id.textNombreCliente));
        assertEquals("San Martin 100", texto(d.getWindow().getDecorView(), R.id.textDirCliente));
        // Dismissed so the next dialogo call returns the dialog opened by the button.
        d.dismiss();
        boton(activity, "Info cliente");
        // The button opens the same client dialog as the menu item.
        assertEquals("20-11111111-1", texto(dialogo().getWindow().getDecorView(), R.id.textCuitCliente));
    }

    @Test
    public void observacionesDeLaParada() {
        PedidosActivity activity = tocarParada();
        menu(activity, R.id.menuObservaciones);
        AlertDialog d = dialogo();
        escribir(d, R.id.inputObervaciones, "Volver a la tarde");
        aceptar(d);
        assertEquals("Volver a la tarde", parada().getObservaciones());
    }

    @Test
    public void historicoConUnaYConVariasEntradas() {
        PedidosActivity activity = tocarParada();
        boton(activity, "Historico");
        AlertDialog d = dialogo();
        // With entries the history is a list dialog; the empty case in historicoVacio shows a
        // message instead.
        assertNotNull("una entrada", d.getListView());
        assertEquals(1, d.getListView().getAdapter().getCount());
        View fila = d.getListView().getAdapter().getView(0, null, d.getListView());
        assertEquals("GALLETITA DULCE", texto(fila, R.id.historicoDesc_corta));
        // 4 is the first quantity of the seeded history row for product 100.
        assertEquals("4", texto(fila, R.id.historicoCantidad1));
        fila.findViewById(R.id.infoHistoricoProducto).performClick();
        // The info dialog opened from history prefixes the code with "Codigo: ", unlike the
        // product list's info icon.
        assertEquals("Codigo: 100", texto(dialogo().getWindow().getDecorView(), R.id.textProductoCodigo));
        d.dismiss();
        new HistoricoDB(ctx()).insert(new Historico(0, 10, "200", 1, 0, 0, 6, null));
        // The second insert is for client 11, so only one new row belongs to this stop's client,
        // making 2.
        new HistoricoDB(ctx()).insert(new Historico(0, 11, "300", 9, 9, 9, 9, null));
        boton(activity, "Historico");
        assertEquals(2, dialogo().getListView().getAdapter().getCount());
    }

    @Test
    public void historicoVacio() {
        new HistoricoDB(ctx()).deleteAll();
        PedidosActivity activity = tocarParada();
        boton(activity, "Historico");
        assertEquals("Sin datos para mostrar", shadowOf(dialogo()).getMessage().toString());
    }

    @Test
    public void cuentaCorriente() {
        PedidosActivity activity = tocarParada();
        menu(activity, R.id.menuCuentaCorrientePedidos);
        // The account screen is built from the intent the menu started.
        CtaCteClienteActivity cta = Robolectric.buildActivity(CtaCteClienteActivity.class, siguiente(activity)).setup().get();
        assertEquals("ALMACEN LUNA", texto(cta.getWindow().getDecorView(), R.id.textNombreClienteCtaCte));
        assertEquals("10", texto(cta.getWindow().getDecorView(), R.id.textFichaCtaCte));
        // The balance 1500.5 is the seeded amount.
        assertEquals("1500.5", texto(cta.getWindow().getDecorView(), R.id.textSaldoCtaCte));
        ListView movimientos = cta.findViewById(R.id.listCtaCteCliente);
        View fila = movimientos.getAdapter().getView(0, null, movimientos);
        assertEquals("FC A 0001-00000123", texto(fila, R.id.textComprobanteListCtacte));
        assertEquals("1500.5", texto(fila, R.id.textImporteListCtacte));
        // Without a client, every account is listed.
        assertEquals(1, new CtaCteClienteDB(ctx()).list().size());
    }

    @Test
    public void guardarVisitaNormalPasaAlCierre() {
        PedidosActivity activity = tocarParada();
        pedir(activity, 1, "3");
        menu(activity, R.id.menuGuardarPedido);
        Intent cierre = siguiente(activity);
        assertEquals(CierreVentaActivity.class.getName(), cierre.getComponent().getClassName());
        // The closing screen receives quantity 3 and total 3 × $5 = 15 as extras.
        assertEquals(3.0, cierre.getDoubleExtra("cantVendida", 0), 0);
        assertEquals(15.0, cierre.getDoubleExtra("totalVendido", 0), 0);
        assertTrue(activity.isFinishing());
        assertEquals(1, new PedidosDB(ctx()).list(1, 10).size());
        // Saving moves the line from the temporary table to the order table.
        assertEquals(0, new TempPedidosDB(ctx()).cierrelist(1, 10).size());
        assertEquals(Ruta.VisitaNormal, parada().getIdEstadoVisita());
        assertNotNull(parada().getFechaVisita());
    }

    /** Picks state {@code indice} of the visit-state dialog and saves. */
    private static void cerrarVisita(PedidosActivity activity, int indice) {
        menu(activity, R.id.menuGuardarPedido);
        AlertDialog d = dialogo();
        // The state dialog is a list; clicking an item selects it before the positive button
        // saves.
        shadowOf(d).clickOnItem(indice);
        aceptar(d);
    }

    @Test
    public void ramasDelCierreDeVisita() {
        // With this setting on, saving asks for the visit state instead of going straight to
        // closing.
        SettingsHelper.Setters.setSolicitaEstadoVisita(ctx(), true);
        // Without products a normal visit is refused.
        PedidosActivity activity = tocarParada();
        cerrarVisita(activity, 0);
        // Index 0 is refused without lines; the screen stays open and the stop stays to visit.
        assertEquals("No se puede cerrar una visita sin productos pedidos", shadowOf(dialogo()).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertEquals(Ruta.AVisitar, parada().getIdEstadoVisita());
        // Another state with products asks to cancel the order; yes drops the lines.
        pedir(activity, 0, "1");
        cerrarVisita(activity, 1);
        AlertDialog pregunta = dialogo();
        assertEquals("Solo se pueden pedir productos para una visita Normal. ¿Desea cancelar el pedido?", shadowOf(pregunta).getMessage().toString());
        // Accepting drops the typed line; the stop state is left unchanged.
        aceptar(pregunta);
        assertTrue(activity.isFinishing());
        assertEquals(0, new TempPedidosDB(ctx()).cierrelist(1, 10).size());
        assertEquals(Ruta.AVisitar, parada().getIdEstadoVisita());
        // Another state without products only sets the state and the date.
        activity = tocarParada();
        cerrarVisita(activity, 1);
        // Index 1 with no lines finishes without starting the closing screen and sets
        // CerradoEventual with a date.
        assertTrue(activity.isFinishing());
        assertNull(siguiente(activity));
        assertEquals(Ruta.CerradoEventual, parada().getIdEstadoVisita());
        assertNotNull(parada().getFechaVisita());
        // A client with a problem and products closes the sale.
        activity = tocarParada();
        pedir(activity, 2, "2");
        cerrarVisita(activity, 11);
        // Index 11 with a line still leads to the closing screen and stores ClienteConProblema.
        assertEquals(CierreVentaActivity.class.getName(), siguiente(activity).getComponent().getClassName());
        assertEquals(Ruta.ClienteConProblema, parada().getIdEstadoVisita());
        assertEquals(1, new PedidosDB(ctx()).list(1, 10).size());
        // "Nada" deletes the client's lines and the stop is to visit again.
        activity = tocarParada();
        assertEquals(3, visibles(activity));
        // Index 12 asks for confirmation; accepting deletes the order saved by the previous branch
        // and resets the stop.
        cerrarVisita(activity, 12);
        aceptar(dialogo());
        assertTrue(activity.isFinishing());
        assertEquals(0, new PedidosDB(ctx()).list(1, 10).size());
        assertEquals(Ruta.AVisitar, parada().getIdEstadoVisita());
    }

    @Test
    public void atrasDescartaLasLineasNoGuardadas() {
        PedidosActivity activity = tocarParada();
        pedir(activity, 0, "4");
        // The back key asks for confirmation before leaving.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        aceptar(dialogo());
        assertTrue(activity.isFinishing());
        assertEquals(0, new TempPedidosDB(ctx()).cierrelist(1, 10).size());
        // Nothing had been saved, so both tables end empty.
        assertEquals(0, new PedidosDB(ctx()).list(1, 10).size());
    }
}
