/*
 * Tests the CSV import in SincroActivity from end to end. Each test writes tagged Cp1252 files
 * into the sinergia folder of external storage or into the public Downloads folder. It then starts
 * the activity, drops in sinc.txt and runs the queued background tasks. Afterwards it checks the
 * nine status icons, the database rows, the preferences and which files are left. preparar routes
 * AsyncTasks to a paused executor, so none runs until importar calls runAll, and terminar discards
 * whatever remains.
 */
package com.jalnedor.simobile_pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.widget.ImageView;

import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.handler.CtaCteClienteDB;
import com.jalnedor.simobile_pedidos.handler.HistoricoDB;
import com.jalnedor.simobile_pedidos.handler.ListaDePreciosDB;
import com.jalnedor.simobile_pedidos.handler.PedidosDB;
import com.jalnedor.simobile_pedidos.handler.PlazoEntregaDB;
import com.jalnedor.simobile_pedidos.handler.ProductosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.model.Cliente;
import com.jalnedor.simobile_pedidos.model.Historico;
import com.jalnedor.simobile_pedidos.model.ListaDePrecios;
import com.jalnedor.simobile_pedidos.model.Ruta;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

/** La importacion de los CSV (SincroActivity). */
@RunWith(RobolectricTestRunner.class)
public class SincroActivityTest {
    /**
     * The nine status icons, one per import kind, which the first two tests expect all done or all
     * not done.
     */
    private static final int[] ICONOS = {R.id.imgSincCliente, R.id.imgSincRuta, R.id.imgSincHistorico,
            R.id.imgSincProducto, R.id.imgSincListasPrecios, R.id.imgSincFamilia, R.id.imgSincPlazos,
            R.id.imgSincCtaCteClte, R.id.imgSincEmail};

    private Application app;
    /**
     * Holds every AsyncTask submitted during a test until runAll is called.
     */
    private PausedExecutorService tareas;
    private File sinergia, descargas;

    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        // External storage must report mounted for the folders to be usable, and both folders are
        // created in case they do not exist yet.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sinergia = new File(Environment.getExternalStorageDirectory(), "sinergia");
        descargas = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        sinergia.mkdirs();
        descargas.mkdirs();
        tareas = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tareas);
    }

    @After
    public void terminar() {
        // shutdownNow drops tasks still queued so they cannot run after the test.
        tareas.shutdownNow();
    }

    private File escribir(File dir, String nombre, String... lineas) throws Exception {
        File f = new File(dir, nombre);
        // Windows-1252 with CRLF line ends, so accented names test the importer's decoding; each
        // argument becomes one line.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), "Cp1252")) {
            for (String l : lineas) w.write(l + "\r\n");
        }
        return f;
    }

    /** Abre la pantalla; sinc.txt llega mientras las tareas esperan; corre las tareas. */
    private SincroActivity importar() throws Exception {
        // Any AsyncTask the activity starts during setup waits in the paused executor.
        ActivityController<SincroActivity> c = Robolectric.buildActivity(SincroActivity.class).setup();
        escribir(sinergia, "sinc.txt");
        tareas.runAll();
        // Idling delivers the tasks' results to the UI thread, so icons and dialogs are up to
        // date.
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private static int icono(SincroActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void importaLosNueveArchivos() throws Exception {
        // The first line of each file is its tag. The folders can be mixed: clients and history
        // come from Downloads and the rest from sinergia.
        escribir(descargas, "clientes.csv", "simovil.clientes",
                "10;San Martin;100;Porton verde;ALMACEN ÑANDÚ;Resp. Inscripto;20-1-1;1;luna@x.com");
        // In the routes file, a lone line after the tag holds the vendor code, which is checked
        // later through PedidosDB.
        escribir(sinergia, "rutas.csv", "simovil.rutas", "77", "1;10;2");
        escribir(descargas, "historico.csv", "simovil.historico", "10;P1;1;2;3;4");
        escribir(sinergia, "productos.csv", "simovil.productos", "0;P1;4;Yerba;Yerba 1kg;x;12.5;7;x;x;UN;1");
        escribir(sinergia, "listasdeprecios.csv", "simovil.listas.precios", "P1;2;Mayorista;11.5;2019-01-02 10:00:00");
        escribir(sinergia, "familias.csv", "simovil.familias", "4;Almacén");
        escribir(sinergia, "plazos.csv", "simovil.plazos", "1;Normal;1", "2;Semanal;7");
        escribir(sinergia, "ctacteclte.csv", "simovil.ctacte", "10;FC-0001;02/01/2019;100.5;50");
        // A line with a numeric key becomes an email address, while plazo_entrega_dv sets the
        // default delivery term to 2.
        escribir(sinergia, "configuraciones.csv", "simovil.configuraciones", "1;ventas@x.com", "plazo_entrega_dv;2");

        SincroActivity a = importar();

        for (int id : ICONOS) assertEquals(R.drawable.done, icono(a, id));
        // The progress dialog must be closed once all files are done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Cliente cliente = new ClientesDB(app).get(10);
        assertEquals("ALMACEN ÑANDÚ", cliente.getNombre());
        assertEquals("luna@x.com", cliente.getEmail());
        List<Ruta> rutas = new RutasDB(app).list();
        assertEquals(1, rutas.size());
        assertEquals(2, rutas.get(0).getDia());
        assertEquals("77", new PedidosDB(app).getVendedor());
        Historico h = new HistoricoDB(app).list(10).get(0);
        assertEquals(4, h.getCantidad4());
        assertEquals(12.5, new ProductosDB(app).get("P1").getPrecioIva(), 0);
        ListaDePrecios lp = new ListaDePreciosDB(app).list().get(0);
        assertEquals("Mayorista", lp.getNombreListaPrecios());
        // The imported family is expected at index 1, after an entry this test did not write.
        assertEquals("Almacén", new ProductosDB(app).listfamilia().get(1).getDesc());
        assertEquals(2, new PlazoEntregaDB(app).list().size());
        assertEquals(50, new CtaCteClienteDB(app).list(10).get(0).getSaldo(), 0);
        assertEquals(Arrays.asList("ventas@x.com"), new ClientesDB(app).listemail());
        assertEquals(2, SettingsHelper.plazoEntregaDefault(app));
        // los leidos se borran, sinc.txt tambien
        assertEquals(0, sinergia.list().length);
        assertEquals(0, descargas.list().length);
    }

    @Test
    public void faltanteORotoQuedaNoHechoYCuentaParaTerminar() throws Exception {
        new ClientesDB(app).insert(new Cliente("5", "d", "1", "", "PREVIO", "1", "RI", "", ""));
        // A word where the route's client number goes, and another in the term's last numeric
        // field, make both files fail.
        File rutas = escribir(sinergia, "rutas.csv", "simovil.rutas", "77", "1;diez;2");
        File plazos = escribir(sinergia, "plazos.csv", "simovil.plazos", "1;Normal;uno");

        SincroActivity a = importar();

        // Missing files and broken files alike leave their icon as not done.
        for (int id : ICONOS) assertEquals(R.drawable.notdone, icono(a, id));
        // A file that fails is left in place.
        assertTrue(rutas.exists());
        assertTrue(plazos.exists());
        // With no clients file, existing clients are kept untouched.
        assertEquals("PREVIO", new ClientesDB(app).get(5).getNombre());
        // sinc.txt is still removed when every kind failed.
        assertFalse(new File(sinergia, "sinc.txt").exists());
    }

    @Test
    public void elMasNuevoConSuEtiquetaGanaYRespaldos() throws Exception {
        File viejo = escribir(sinergia, "clientes.csv", "simovil.clientes", "1;A;1;;VIEJO;RI;20;1;");
        // The older clients file is aged one minute, so the newer file in Downloads wins.
        viejo.setLastModified(System.currentTimeMillis() - 60000);
        // An upper-case name, an extra suffix and a tag with a leading # are all accepted for a
        // clients file.
        escribir(descargas, "CLIENTES_02.CSV", "#simovil.clientes", "2;B;2;;NUEVO;RI;20;1;");
        // A file named like clients but tagged as products is not imported as clients and stays
        // where it is.
        File ajeno = escribir(descargas, "clientes_otro.csv", "simovil.productos", "3;C;3;;AJENO;RI;20;1;");
        // A file with its own rubros tag fills the family table, as the family icon confirms.
        escribir(descargas, "rubros.csv", "simovil.rubros", "7;Bebidas");
        // Only the line with key 1 reaches the email list; the key 4 line is dropped.
        escribir(descargas, "emails.csv", "simovil.emails", "1;uno@x.com", "4;cuatro@x.com");

        SincroActivity a = importar();

        // Only the newest file is imported, so client 1 from the older file is absent and the
        // older file is still deleted.
        assertNull(new ClientesDB(app).get(1));
        assertEquals("NUEVO", new ClientesDB(app).get(2).getNombre());
        assertNull(new ClientesDB(app).get(3));
        assertFalse(viejo.exists());
        assertTrue(ajeno.exists());
        assertEquals("Bebidas", new ProductosDB(app).listfamilia().get(1).getDesc());
        assertEquals(Arrays.asList("uno@x.com"), new ClientesDB(app).listemail());
        assertEquals(R.drawable.done, icono(a, R.id.imgSincFamilia));
        assertEquals(R.drawable.done, icono(a, R.id.imgSincEmail));
        assertEquals(Arrays.asList("clientes_otro.csv"), Arrays.asList(descargas.list()));
    }

    @Test
    public void formasDeLineasDeClientesRutasYProductos() throws Exception {
        // Client lines come in several shapes: full with email; without email; a record split over
        // two physical lines whose second part starts with a non-numeric field; and a line too
        // short to use.
        escribir(sinergia, "clientes.csv", "simovil.clientes",
                "1;Dir1;11;Obs1;Nombre1;Resp. Inscripto;20-1-1;1;uno@x.com",
                "2;Dir2;22;Obs2;Nombre2;Monotributo;20-2-2;6",
                "3;Dir3;33;Obs3",
                "sigue;Nombre3;Monotributo;20-3-3;6;tres@x.com",
                "4;a;b;c;d");
        // After the vendor line, route lines need three fields, so the two-field line is skipped
        // and two routes remain.
        escribir(sinergia, "rutas.csv", "simovil.rutas", "77", "1;1;2", "1;2", "2;3;3");
        // Product lines may carry extra trailing fields; the four-field line is skipped and the
        // blank line is ignored.
        escribir(sinergia, "productos.csv", "simovil.productos",
                "0;P1;4;Yerba;Yerba 1kg;x;12.5;7;x;x;UN;1;true;false", "0;P2;4;Corto", "");

        importar();

        ClientesDB clientes = new ClientesDB(app);
        Cliente c1 = clientes.get(1);
        // The IVA code is the eighth field and the IVA description the sixth.
        assertEquals("1", c1.getIva());
        assertEquals("Resp. Inscripto", c1.getIvaDesc());
        assertEquals("20-1-1", c1.getCuit());
        assertEquals("uno@x.com", c1.getEmail());
        Cliente c2 = clientes.get(2);
        assertEquals("6", c2.getIva());
        // A client line with no email field gets an empty email.
        assertEquals("", c2.getEmail());
        Cliente c3 = clientes.get(3);
        assertEquals("Dir3", c3.getDir());
        assertEquals("Nombre3", c3.getNombre());
        // The split record is joined back: the address comes from the first physical line, and the
        // name, IVA, CUIT and email from the second.
        assertEquals("6 Monotributo 20-3-3", c3.getIva() + " " + c3.getIvaDesc() + " " + c3.getCuit());
        assertEquals("tres@x.com", c3.getEmail());
        // The five-field line is rejected without stopping the lines before it.
        assertNull(clientes.get(4));
        assertEquals("77", new PedidosDB(app).getVendedor());
        assertEquals(2, new RutasDB(app).list().size());
        assertEquals("UN", new ProductosDB(app).get("P1").getPresentacion());
        assertNull(new ProductosDB(app).get("P2"));
    }

    @Test
    public void configuracionesAjustanLasPreferencias() throws Exception {
        // Each line is a key and a value, and an upper-case TRUE is also taken as true.
        escribir(sinergia, "configuraciones.csv", "simovil.configuraciones",
                "buscar_cliente;Direccion", "orden_producto;codigo", "solicita_cierre;true",
                "fecha_exportacion;TRUE", "ocultar_envio_mail;true", "plazo_entrega_dv;3",
                "porc_max_decuento;15", "porc_max_recargo;20", "envia_mail_cliente;true",
                "envia_mail_empresa;true", "ocultar_resumen_promedio;true",
                "puede_modificar_precios;false", "plazo_entrega_pedido;true", "plazo_entrega_linea;true");

        importar();

        assertEquals(SettingsHelper.BusquedaClientes.BUSCAR_CLIENTE_DIRECCION, SettingsHelper.buscarClientesPor(app));
        assertEquals(SettingsHelper.OrdenProductos.ORDENAR_PRODUCTO_CODIGO, SettingsHelper.ordenarProductosPor(app));
        assertTrue(SettingsHelper.solicitaEstadoVisita(app));
        assertTrue(SettingsHelper.usaFechaExportacion(app));
        assertTrue(SettingsHelper.ocultarExportarEmail(app));
        assertEquals(3, SettingsHelper.plazoEntregaDefault(app));
        // The discount limit of 15 is read back as -15.
        assertEquals(-15, SettingsHelper.porcenjateMaximoDecuento(app), 0);
        assertEquals(20, SettingsHelper.porcenjateMaximoRecargo(app), 0);
        assertTrue(SettingsHelper.enviarMailACliente(app));
        assertTrue(SettingsHelper.enviarMailAEmpresa(app));
        assertTrue(SettingsHelper.ocultarResumenesYPromedio(app));
        assertFalse(SettingsHelper.puedeModificarPrecios(app));
        assertTrue(SettingsHelper.plazoEntregaPedido(app));
        assertTrue(SettingsHelper.plazoEntregaLinea(app));
    }
}
