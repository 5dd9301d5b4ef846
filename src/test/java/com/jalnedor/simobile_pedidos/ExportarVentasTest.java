/*
 * Robolectric tests of the sales export file. cargarVentas loads seller 77, one product, three
 * routes and two orders. exportar calls SincDB.exportar in a mode, checks the returned name, reads
 * the file from sinergia as ISO-8859-1 and compares it with its sinergia_backup copy. Each
 * expected text is the seller followed by one line per exported route, separated by blank CRLF
 * lines.
 */
package com.jalnedor.simobile_pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.jalnedor.simobile_pedidos.handler.BackupDB;
import com.jalnedor.simobile_pedidos.handler.PedidosDB;
import com.jalnedor.simobile_pedidos.handler.ProductosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.handler.SincDB;
import com.jalnedor.simobile_pedidos.model.Backup;
import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.model.Producto;
import com.jalnedor.simobile_pedidos.model.Ruta;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;
import com.jalnedor.simobile_pedidos.util.TipoExportacion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** El archivo de ventas (SincDB.exportar / PedidosDB.listventas) en cada modo. */
@RunWith(RobolectricTestRunner.class)
public class ExportarVentasTest {
    /**
     * Expected line for route 1: newlines in the route's observations and in the order's note
     * appear as spaces, and the trailing 2 matches the delivery term set by updatePlazoEntrega.
     */
    static final String CLIENTE_10 = "02/01/2019 10:01;10;1;P1#3#9.5#2#2#1.00#0.00#roto vencido#;linea1 linea2*;2";
    /**
     * Route 2's order has no note and the route has no observations, so those fields are empty and
     * only the asterisk remains.
     */
    static final String CLIENTE_11 = "02/01/2019 10:02;11;1;P1#1#10#3#0#0.00#0.00##;*;0";

    private Application app;
    private File sinergia, respaldo;

    /** Ruta 1 (cliente 10) visitada sin enviar, ruta 2 (cliente 11) visitada y ya enviada por e-mail, ruta 3 a visitar. */
    static void cargarVentas(Application app) {
        new RutasDB(app).insert_vendedor("77");
        new ProductosDB(app).insert(new Producto("P1", "4", "Yerba", "Yerba 1kg", 10, 8, false, "UN", true, true));
        RutasDB rutas = new RutasDB(app);
        rutas.insert(new Ruta(1, 10, 1));
        rutas.insert(new Ruta(2, 11, 1));
        rutas.insert(new Ruta(3, 12, 1));
        visitar(app, 1, "linea1\nlinea2", 0);
        visitar(app, 2, "", 1);
        rutas.updatePlazoEntrega(1, 2);
        PedidosDB pedidos = new PedidosDB(app);
        pedidos.insert(new Pedido(0, 1, "P1", null, 3, 9.5, "", 10, "", 0, 2, 1, "roto\nvencido", 0, ""));
        pedidos.insert(new Pedido(0, 2, "P1", null, 1, 10, "", 11, "", 3, 0, 0, "", 0, ""));
    }

    /**
     * The visit time ends in the route id (minute 1 or 2), which is why the expected lines differ
     * there; enviado 1 marks a route as already sent.
     */
    private static void visitar(Application app, int id, String obs, int enviado) {
        RutasDB rutas = new RutasDB(app);
        Ruta r = rutas.get(String.valueOf(id));
        r.setIdEstadoVisita(Ruta.VisitaNormal);
        r.setFechaVisita("02/01/2019 10:0" + id);
        r.setObservaciones(obs);
        r.setEnviado(enviado);
        rutas.update(r);
    }

    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sinergia = new File(Environment.getExternalStorageDirectory(), "sinergia");
        respaldo = new File(Environment.getExternalStorageDirectory(), "sinergia_backup");
        sinergia.mkdirs();
        cargarVentas(app);
    }

    /** Exporta y devuelve el texto; el nombre lleva vendedor, fecha y el sufijo del modo. */
    private String exportar(TipoExportacion modo, int ruta, String sufijo, boolean conCopia) throws Exception {
        String nombre = new SincDB(app).exportar(modo, ruta);
        // The name must be the prefix with seller 77, four digits, four dash-separated two-digit
        // groups and the mode's suffix; the name is also the assertion message, so a mismatch
        // prints it.
        assertTrue(nombre, nombre.matches("android-har-group-77-\\d{4}(-\\d\\d){4}" + sufijo + "\\.txt"));
        String texto = new String(Files.readAllBytes(new File(sinergia, nombre).toPath()), "ISO-8859-1");
        File copia = new File(respaldo, nombre);
        // conCopia says whether the mode also writes an identical copy to sinergia_backup;
        // INDIVIDUAL is the only mode called with false.
        assertEquals(conCopia, copia.exists());
        if (conCopia)
            assertEquals(texto, new String(Files.readAllBytes(copia.toPath()), "ISO-8859-1"));
        return texto;
    }

    @Test
    public void emailOmiteLasEnviadasYReenvioLasIncluye() throws Exception {
        // EMAIL skips the already sent route 2 and then marks route 1 as sent, so a second EMAIL
        // holds only the seller; REENVIO_EMAIL then includes both routes.
        String email = exportar(TipoExportacion.EMAIL, 0, "_email", true);
        assertEquals("77\r\n\r\n" + CLIENTE_10, email);
        assertEquals(1, new RutasDB(app).get("1").getEnviado());
        assertEquals("77", exportar(TipoExportacion.EMAIL, 0, "_email", true));

        String reenvio = exportar(TipoExportacion.REENVIO_EMAIL, 0, "", true);
        assertEquals("77\r\n\r\n" + CLIENTE_10 + "\r\n\r\n" + CLIENTE_11, reenvio);
        assertEquals(2, new RutasDB(app).visitados());
        List<Backup> backups = new BackupDB(app).list();
        // One BackupDB row per export, oldest first: the first holds the first EMAIL text and the
        // third holds the resend.
        assertEquals(3, backups.size());
        assertEquals("77", backups.get(0).getVendedor());
        assertEquals(email, backups.get(0).getBackup());
        assertEquals(reenvio, backups.get(2).getBackup());
    }

    @Test
    public void backupNoBorraEIndividualSoloSuRuta() throws Exception {
        // With the export-date setting on, the visit time is gone from the text, but route 1's
        // line from character 16 on is kept.
        SettingsHelper.Setters.setUsaFechaExportacion(app, true);
        String backup = exportar(TipoExportacion.BACKUP, 0, "_backup", true);
        assertFalse(backup.contains("02/01/2019"));
        assertTrue(backup.contains(CLIENTE_10.substring(16)));
        assertEquals(2, new RutasDB(app).visitados());
        SettingsHelper.Setters.setUsaFechaExportacion(app, false);

        // The overload without a route id returns an error string naming id 0 instead of a file
        // name.
        assertEquals("ERROR: INDIVIDUAL CON ID 0", new SincDB(app).exportar(TipoExportacion.INDIVIDUAL));
        // INDIVIDUAL for route 2 exports only that route, with no backup copy, resets it to
        // AVisitar and deletes its orders; route 1 keeps its one order.
        assertEquals("77\r\n\r\n" + CLIENTE_11, exportar(TipoExportacion.INDIVIDUAL, 2, "_email_1", false));
        assertEquals(Ruta.AVisitar, new RutasDB(app).get("2").getIdEstadoVisita());
        assertEquals(1, new RutasDB(app).visitados());
        assertEquals(1, new PedidosDB(app).list(1, 10).size());
        assertEquals(0, new PedidosDB(app).list(2, 11).size());
    }
}
