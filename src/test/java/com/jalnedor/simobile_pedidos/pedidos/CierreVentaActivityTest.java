/*
 * Exercises the order-closing screen that opens after a normal visit is saved, driving it through
 * Robolectric from the route sheet with the Siembra helpers. Each test reseeds the data, and
 * cerrarPedido then orders 3 of the $5 product, saves, and builds the closing activity from the
 * intent the order screen started. The tests check the lines and total shown, the per-order
 * delivery term saved on stop 1, the mails started for the company and for the client, the
 * observations and the return to order entry.
 */
package com.jalnedor.simobile_pedidos.pedidos;

import static com.jalnedor.simobile_pedidos.pedidos.Siembra.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalnedor.simobile_pedidos.CierreVentaActivity;
import com.jalnedor.simobile_pedidos.PedidosActivity;
import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.model.Email;
import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CierreVentaActivityTest {

    @Before
    public void sembrar() {
        // Reseeds before every test, so each one starts from the same client, stop, catalog and
        // settings.
        datos();
    }

    /** A visit with 3 GALLETITA SALADA at $5 saved as normal: the closing screen it opens. */
    private static CierreVentaActivity cerrarPedido() {
        PedidosActivity pedidos = tocarParada();
        pedir(pedidos, 1, "3");
        menu(pedidos, R.id.menuGuardarPedido);
        // With the visit-state prompt left off, saving a normal visit starts the closing screen
        // directly, so the next started intent is the one built here.
        return Robolectric.buildActivity(CierreVentaActivity.class, siguiente(pedidos)).setup().get();
    }

    @Test
    public void lineasTotalYPlazoDeLaParada() {
        // Turning on the per-order term makes the spinner visible, and the stop's stored term is
        // written before the screen opens so it can be preselected.
        SettingsHelper.Setters.setPlazoEntregaPedido(ctx(), true);
        new RutasDB(ctx()).updatePlazoEntrega(1, 1);
        CierreVentaActivity cierre = cerrarPedido();
        // The title joins quantity and total: 3 items × $5 = 15.00.
        assertEquals("3.0 Items $ 15.00", cierre.getTitle().toString());
        ListView lista = cierre.findViewById(R.id.listaCierrePedido);
        assertEquals(1, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Galletita salada", texto(fila, R.id.desc_corta));
        assertEquals("15.00", texto(fila, R.id.totalParcial));
        Spinner plazo = cierre.findViewById(R.id.spinnerPlazoEntrega);
        assertEquals(View.VISIBLE, plazo.getVisibility());
        assertEquals(1, plazo.getSelectedItemPosition());
    }

    @Test
    public void siEnviaResumenAlClienteYExportacionALaEmpresa() throws Exception {
        SettingsHelper.Setters.setEnviarMailACliente(ctx(), true);
        SettingsHelper.Setters.setEnviarMailAEmbresa(ctx(), true);
        SettingsHelper.Setters.setPlazoEntregaPedido(ctx(), true);
        new ClientesDB(ctx()).insert(new Email(1, "ventas@example.com"));
        CierreVentaActivity cierre = cerrarPedido();
        ((Spinner) cierre.findViewById(R.id.spinnerPlazoEntrega)).setSelection(0);
        boton(cierre, "Terminar");
        // Terminar asks for confirmation; accepting it saves the term and starts the mails.
        AlertDialog pregunta = dialogo();
        aceptar(pregunta);
        // Spinner position 0 saves term id 2, the Semanal term seeded in datos.
        assertEquals(2, new RutasDB(ctx()).get("1").getIdPlazoEntrega());

        // The company mail is started before the client's, and siguiente takes intents off the
        // queue in start order, so these two lines must keep this order. Each started intent
        // carries the mail itself under EXTRA_INTENT.
        Intent empresa = siguiente(cierre).getParcelableExtra(Intent.EXTRA_INTENT);
        Intent cliente = siguiente(cierre).getParcelableExtra(Intent.EXTRA_INTENT);
        // The client's address comes from the seeded Cliente record.
        assertArrayEquals(new String[]{"luna@example.com"}, cliente.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String resumen = cliente.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(resumen, resumen.contains("Cliente: ALMACEN LUNA") && resumen.contains("GALLETITA SALADA 3.0"));
        assertArrayEquals(new String[]{"ventas@example.com"}, empresa.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri adjunto = empresa.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is offered through the app's content provider, so the mail app reads it
        // by URI rather than by file path.
        assertEquals("com.jalnedor.simobile_pedidos.provider", adjunto.getAuthority());
        assertTrue(adjunto.getPath(), adjunto.getPath().startsWith("/sinergia/") && adjunto.getPath().endsWith("_email_1.txt"));
        // Read through the provider, as the mail app does; the stream is left open (closing its
        // descriptor needs reflection the JDK refuses).
        InputStream in = cierre.getContentResolver().openInputStream(adjunto);
        // The \A delimiter makes Scanner return the whole stream as one token, read as ISO-8859-1.
        String exportado = new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
        // The export must carry the fragment for client 10 and the ordered product 300.
        assertTrue(exportado, exportado.contains(";10;1;300#3#5#2#"));
        assertTrue(cierre.isFinishing());
    }

    @Test
    public void sinMailsSoloCierraYGuardaElPlazo() {
        SettingsHelper.Setters.setPlazoEntregaPedido(ctx(), true);
        CierreVentaActivity cierre = cerrarPedido();
        ((Spinner) cierre.findViewById(R.id.spinnerPlazoEntrega)).setSelection(1);
        // With both mail settings off, closing starts no activity; position 1 saves term id 1.
        menu(cierre, R.id.menuCerrarPedido);
        assertTrue(cierre.isFinishing());
        assertNull(siguiente(cierre));
        assertEquals(1, new RutasDB(ctx()).get("1").getIdPlazoEntrega());
    }

    @Test
    public void volverReabreElPedidoYObservaciones() {
        CierreVentaActivity cierre = cerrarPedido();
        // The per-order term setting is off in this test, so the spinner is hidden.
        assertEquals(View.GONE, cierre.findViewById(R.id.spinnerPlazoEntrega).getVisibility());
        boton(cierre, "Observaciones");
        AlertDialog d = dialogo();
        escribir(d, R.id.inputObervaciones, "Entregar por el fondo");
        aceptar(d);
        // Observations are stored on the stop as soon as the dialog is accepted, before the order
        // is closed.
        assertEquals("Entregar por el fondo", new RutasDB(ctx()).get("1").getObservaciones());
        boton(cierre, "Volver");
        assertTrue(cierre.isFinishing());
        // Volver finishes the closing screen and starts the order screen again, which shows the
        // saved line at row 1.
        PedidosActivity pedidos = Robolectric.buildActivity(PedidosActivity.class, siguiente(cierre)).setup().get();
        ListView lista = pedidos.findViewById(R.id.pedidosList);
        assertEquals(3.0, ((Pedido) lista.getAdapter().getItem(1)).getCantidad(), 0);
        // The order screen prints items with two decimals, unlike the closing title's 3.0.
        assertEquals("3.00 Items $ 15.00", pedidos.getTitle().toString());
    }
}
